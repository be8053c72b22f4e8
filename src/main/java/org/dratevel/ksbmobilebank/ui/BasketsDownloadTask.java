/*
 * Fetches the current client's basket list in the background using the client's session id, then
 * stores it in RuntimeDataCache.
 */
package org.dratevel.ksbmobilebank.ui;

import java.util.List;

import org.dratevel.ksbmobilebank.App;
import org.dratevel.ksbmobilebank.MobileBankTask;
import org.dratevel.ksbmobilebank.mbs.MobileBankService;
import org.dratevel.ksbmobilebank.storage.RuntimeDataCache;
import org.dratevel.mbs.api.bean.Basket;
import org.dratevel.mbs.api.exception.MobileBankException;

public class BasketsDownloadTask extends MobileBankTask<List<Basket>> {

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected List<Basket> doInBackground(Void... params) {
        List<Basket> baskets = null;
		try {
			baskets = MobileBankService.getInstance()
					.getBasketList(App.getInstance().getClient().getSessionId(), true);

		} catch (MobileBankException e) {
			// On a MobileBankException the result stays null.
			e.printStackTrace();
		}

		return baskets;
    }
    
    
    
    @Override
    protected void onPostExecute(List<Basket> basketList) {
        // A null result, from a failed request, leaves the previously cached baskets untouched
        // rather than clearing them.
        if (basketList != null) {
            RuntimeDataCache.getInstance().setBaskets(basketList);
        }
    }
}
