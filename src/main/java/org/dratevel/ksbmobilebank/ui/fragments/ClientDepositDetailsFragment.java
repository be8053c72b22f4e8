/*
 * Shows the details of one client deposit, chosen by the productDepositId argument from the list
 * returned by rdc.getClientDeposits(). onCreateView inflates the layout, looks up the deposit,
 * then fillData writes each field into its TextView. Long timestamps are shown as dd/MM/yyyy, and
 * number values are turned into text by string concatenation.
 */
package org.dratevel.ksbmobilebank.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Date;

import org.dratevel.ksbmobilebank.R;
import org.dratevel.mbs.api.bean.ClientDeposit;

public class ClientDepositDetailsFragment extends CustomDetailFragment {

    private View view;
    private ClientDeposit deposit;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_client_deposit_details,container,false);

        // The id must match a deposit in the list; otherwise this is null and fillData fails on
        // its first getter.
        deposit = getClientDeposit(getArguments().getString("productDepositId"));

        fillData();

        return view;
    }

    /**
     * Formats epoch milliseconds as day/month/four-digit year in the device time zone.
     */
    private String formatDate(long date) {
        return DateFormat.format("dd/MM/yyyy", new Date(date)).toString();
    }

    private void fillData() {
        ((TextView)view.findViewById(R.id.client_deposit_details_name)).setText(deposit.getDepositeName());
        ((TextView)view.findViewById(R.id.client_deposit_details_type)).setText(deposit.getDepositType());
        ((TextView)view.findViewById(R.id.client_deposit_details_currency)).setText(deposit.getCurrency());
        ((TextView)view.findViewById(R.id.client_deposit_details_balance)).setText(""+deposit.getBalance());
        ((TextView)view.findViewById(R.id.client_deposit_details_account_number)).setText(deposit.getAccountNumber());
        ((TextView)view.findViewById(R.id.client_deposit_details_interest_rate)).setText(""+deposit.getInterestRate());
        ((TextView)view.findViewById(R.id.client_deposit_details_interest_accrued)).setText(""+deposit.getInterestAccrued());
        ((TextView)view.findViewById(R.id.client_deposit_details_issue_date)).setText(formatDate(deposit.getIssueDate()));
        ((TextView)view.findViewById(R.id.client_deposit_details_deposit_duration)).setText(deposit.getDepositDuration());
        ((TextView)view.findViewById(R.id.client_deposit_details_maturity_date)).setText(deposit.getMaturityDate());
        ((TextView)view.findViewById(R.id.client_deposit_details_min_income_last_date))
                .setText(formatDate(deposit.getMinIncomeLastDate()));
    }

    private ClientDeposit getClientDeposit(String productDepositId) {
        // Returns the first deposit whose id equals the argument; getDepositId must not return
        // null for this equals call.
        for(ClientDeposit deposit :  rdc.getClientDeposits()) {
            if(deposit.getDepositId().equals(productDepositId)) {
                return deposit;
            }
        }
        // No deposit matched the id.
        return null;
    }
}
