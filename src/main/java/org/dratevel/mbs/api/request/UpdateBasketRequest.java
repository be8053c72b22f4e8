/*
 * Carries the session, the id of the basket to update and the basket's new name.
 */
package org.dratevel.mbs.api.request;

/**
 * Request object for method updateBasket
 */
public class UpdateBasketRequest {
	private String sessionId;
	private long basketId;
	private String name;

	public UpdateBasketRequest(String sessionId, long basketId, String name) {
		this.sessionId = sessionId;
		this.basketId = basketId;
		this.name = name;
	}
}
