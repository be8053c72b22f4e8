/*
 * Each instance remembers either a spinner's original position or a text field's original text,
 * and adds itself to the static instances list. The button is static, so every listener shares it,
 * and setButton on any instance replaces it for all of them. A change away from the original
 * disables the button at once. A return to the original rescans every registered listener and
 * re-enables the button only if all of them match.
 */
package org.dratevel.ksbmobilebank.ui.listeners;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;

import org.dratevel.ksbmobilebank.R;

/**
 * Tracks the fields of a service payment and enables the shared performPaymentButton only while every tracked
 * field still holds its original value; disables it as soon as one changes.
 */
public class ServiceDebtVerifyFieldChangeListener implements AdapterView.OnItemSelectedListener, TextWatcher {

    private static Button performPaymentButton;
    /**
     * -1 marks a text-field listener, and onItemSelected ignores listeners that have no position.
     */
    private int originalPosition = -1;
    private String originalValue;
    private View view;
    /**
     * Shared by every instance and scanned by checkIfShouldEnableButton; entries are added in the
     * constructors and never removed here.
     */
    public static ArrayList<ServiceDebtVerifyFieldChangeListener> instances = new ArrayList<ServiceDebtVerifyFieldChangeListener>();

    public ServiceDebtVerifyFieldChangeListener(final int originalPosition, View v) {
        super();
        this.originalPosition = originalPosition;
        this.view = v;
        instances.add(this);
    }

    public ServiceDebtVerifyFieldChangeListener(final String originalValue, View v) {
        super();
        this.originalValue = originalValue;
        this.view = v;
        instances.add(this);
    }

    public void setButton(Button button) {
        // Writes the static field, so the last button set wins for every listener.
        this.performPaymentButton = button;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Only spinner listeners with a real original position react; reselecting the original
        // position triggers a full rescan instead of enabling directly.
        if (performPaymentButton != null && originalPosition > -1) {
            if (originalPosition == position)
                checkIfShouldEnableButton();
            else
                enableButton(false);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // Text listeners whose original value is null or "" never change the button from here.
        if (performPaymentButton != null && !"".equals(originalValue) && originalValue != null) {
            if (s.toString().equals(originalValue))
                checkIfShouldEnableButton();
            else
                enableButton(false);
        }
    }

    private static void enableButton(boolean shouldEnable) {
        // The enabled state and the background drawable are switched together, so the button's
        // look follows its state.
        performPaymentButton.setEnabled(shouldEnable);
        if (shouldEnable)
            performPaymentButton.setBackgroundResource(R.drawable.round_button_selector);
        else
            performPaymentButton.setBackgroundResource(R.drawable.round_shape_darker_gray);

    }

    /**
     * Only ever enables the button; disabling is left to the change callbacks. The scan stops at
     * the first field that differs from its original.
     */
    public static void checkIfShouldEnableButton() {
        boolean shouldEnableButton = true;
        for (ServiceDebtVerifyFieldChangeListener listener : instances) {
            // Any view that is not a Spinner is cast to EditText, so only these two kinds may be
            // registered. A text field whose original is null never matches, so it keeps the
            // button from being re-enabled.
            if (listener.view instanceof Spinner) {
                Spinner spinner = (Spinner) listener.view;
                if (spinner.getSelectedItemPosition() != listener.originalPosition) {
                    shouldEnableButton = false;
                    break;
                }
            } else {
                EditText editText = (EditText) listener.view;
                if (!editText.getText().toString().equals(listener.originalValue)) {
                    shouldEnableButton = false;
                    break;
                }
            }
        }
        if (shouldEnableButton)
            enableButton(true);
    }
}
