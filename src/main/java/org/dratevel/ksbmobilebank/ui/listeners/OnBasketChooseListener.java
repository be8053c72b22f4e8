/*
 * Callback that receives the string id of a chosen basket.
 */
package org.dratevel.ksbmobilebank.ui.listeners;

public interface OnBasketChooseListener {
    public void onBasketChoose(String basketId);
}
