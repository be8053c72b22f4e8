package org.dratevel.ksbmobilebank.ui.adapters;

import android.content.Context;

import java.util.List;

/**
 * Spinner of the currencies of one account's sub-accounts; getItem gives the currency code.
 */
public class AccountCurrencySpinnerAdapter extends CurrencySpinnerAdapter {

    public AccountCurrencySpinnerAdapter(List<String> currencies, Context context) {
        super(currencies, context);
    }
}
