/*
 * Callback that receives the BasketCreateResult of a basket creation.
 */
package org.dratevel.ksbmobilebank.ui.listeners;

import org.dratevel.mbs.api.bean.BasketCreateResult;

public interface OnBasketCreateResponseListener {
    public void onBasketCreateResponse(BasketCreateResult result);
}
