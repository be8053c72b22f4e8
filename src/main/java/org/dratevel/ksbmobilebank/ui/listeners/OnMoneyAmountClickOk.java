/*
 * Callback that receives an entered money amount, as a string, when OK is clicked.
 */
package org.dratevel.ksbmobilebank.ui.listeners;

public interface OnMoneyAmountClickOk {
    public void onOkClick(String amount);
}
