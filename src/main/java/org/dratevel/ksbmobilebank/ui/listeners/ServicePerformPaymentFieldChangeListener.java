/*
 * Each text change or spinner selection triggers calcCommission. It binds every key to the number
 * held by the view whose id is encoded in that key, evaluates the formula with exp4j, and writes
 * the result into the commission field as currency with the symbols stripped. An emptied text
 * field clears the commission field instead. The commission EditText is looked up in contentView
 * by the service's commission field id and cached after the first successful lookup.
 */
package org.dratevel.ksbmobilebank.ui.listeners;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import java.text.NumberFormat;
import java.util.Set;

import net.objecthunter.exp4j.Expression;
import net.objecthunter.exp4j.ExpressionBuilder;

import org.dratevel.ksbmobilebank.ui.adapters.DefaultSpinnerAdapter;
import org.dratevel.ksbmobilebank.utils.Utils;
import org.dratevel.mbs.api.bean.ServiceDescriptor;

/**
 * Watches the service fields and recalculates the commission amount using the service's commission formula.
 */
public class ServicePerformPaymentFieldChangeListener implements TextWatcher, AdapterView.OnItemSelectedListener {

    private String commissionFormula;
    private int commissionFieldId;
    private EditText commissionEditText;
    private View contentView;
    /**
     * Variable names for the formula; each must be "x" or "y" followed by a field id.
     */
    private Set<String> keys;

    public ServicePerformPaymentFieldChangeListener(View contentView, ServiceDescriptor service, Set<String> keys) {
        super();
        this.commissionFormula = service.getCommissionFormula();
        this.commissionFieldId = service.getCommissionFieldId();
        this.contentView = contentView;
        this.keys = keys;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        calcCommission();

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Clearing a watched field blanks the commission rather than computing it with 0.
        if (s.length() == 0) {
            if (commissionEditText == null)
                commissionEditText = (EditText) this.contentView.findViewById(this.commissionFieldId);
            if (commissionEditText != null)
                commissionEditText.setText("");
        } else {
            calcCommission();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    private void calcCommission() {
        String formattedAmount;
        String expression = commissionFormula;
        double commission = 0;
        // With no keys the formula is not evaluated at all.
        if (keys.size() > 0) {

            ExpressionBuilder eb = new ExpressionBuilder(expression);
            Expression e = eb.variables(keys).build();
            for (String key : keys) {
                // variable names are field ids prefixed with "x" or "y"
                int fieldId = Integer.parseInt(key.replace("x", "").replace("y", ""));
                View v = contentView.findViewById(fieldId);
                // A view that is missing, of another adapter type, or holding unparseable text
                // logs the exception and contributes 0 to the formula.
                double value = 0;
                try {
                    if (v instanceof EditText) {
                        EditText editText = (EditText) v;
                        String valueString = editText.getText().toString();
                        // The text passes through Utils.getDigitsFromString before parsing.
                        value = Double.parseDouble(Utils.getDigitsFromString(valueString));
                    } else {
                        Spinner spinner = (Spinner) v;
                        DefaultSpinnerAdapter adapter = (DefaultSpinnerAdapter) spinner.getAdapter();
                        // The selected spinner item's string is itself parsed as the number.
                        value = Double.parseDouble(adapter.getItem(spinner.getSelectedItemPosition()));
                    }
                } catch (Exception exc) {
                    exc.printStackTrace();
                }
                e.setVariable(key, value);
            }
            commission = e.evaluate();
        } else {
            // Without variables the formula counts only if it is all digits. "50" gives 50, while
            // "2.5" is not digits-only and gives 0, as do an empty or missing formula.
            if (!TextUtils.isEmpty(expression) && TextUtils.isDigitsOnly(expression)) {
                commission = Double.parseDouble(expression);
            }
        }

        // If no view has the commission id, nothing is written, and the lookup is retried on the
        // next call.
        if (commissionEditText == null)
            commissionEditText = (EditText) this.contentView.findViewById(this.commissionFieldId);

        if (commissionEditText != null) {
            NumberFormat formatter = NumberFormat.getCurrencyInstance();

            // The locale's currency format is kept to digits, non-breaking spaces, commas and
            // dots; for example, in a US locale 1234.5 formats as "$1,234.50" and is written as
            // "1,234.50".
            formattedAmount = formatter.format(commission).replaceAll("[^\\d\u00a0,.]", "");
            Log.d("formattedAmount", formattedAmount);
            commissionEditText.setText(formattedAmount);
        }
    }
}
