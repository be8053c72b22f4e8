/*
 * Carries the session, the basket and account ids, the basket item entries and a version flag for
 * paying a basket. The item list is kept by reference, so changes made to it before sending show
 * up here.
 */
package org.dratevel.mbs.api.request;

import java.util.List;
import java.util.Map;

/**
 * Request object for method performPaymentByBasket
 */
public class PerformPaymentByBasketRequest {
	private String sessionId;
	private long basketId;
	private long accountId;
	private List<Map<String, String>> basketItems;
	private boolean isNewVersion;

	public PerformPaymentByBasketRequest(String sessionId, long basketId, long accountId, List<Map<String, String>> basketItems, boolean isNewVersion) {
		this.sessionId = sessionId;
		this.basketId = basketId;
		this.accountId = accountId;
		this.basketItems = basketItems;
		this.isNewVersion = isNewVersion;
	}
}
