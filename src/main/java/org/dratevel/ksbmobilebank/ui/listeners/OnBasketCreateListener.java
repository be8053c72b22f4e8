/*
 * Callback that receives the name entered for a new basket.
 */
package org.dratevel.ksbmobilebank.ui.listeners;

public interface OnBasketCreateListener {
    public void onBasketCreate(String basketName);
}
