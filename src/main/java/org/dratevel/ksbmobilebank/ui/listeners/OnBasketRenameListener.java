/*
 * Callback that receives a basket's new name along with its numeric id.
 */
package org.dratevel.ksbmobilebank.ui.listeners;

public interface OnBasketRenameListener {
    public void onBasketRename(String basketName, long basketId); 
}
