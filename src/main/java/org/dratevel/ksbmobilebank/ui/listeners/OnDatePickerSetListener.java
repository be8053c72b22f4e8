/*
 * Callback with no arguments, signalling that a date picker value was set.
 */
package org.dratevel.ksbmobilebank.ui.listeners;

public interface OnDatePickerSetListener {
    public void onDatePickerSet();
}
