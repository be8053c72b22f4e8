/*
 * Carries the session and the numeric id of the basket to delete.
 */
package org.dratevel.mbs.api.request;

/**
 * Request object for method deleteBasket
 */
public class DeleteBasketRequest {
	private String sessionId;
	private long basketId;

	public DeleteBasketRequest(String sessionId, long basketId) {
		this.sessionId = sessionId;
		this.basketId = basketId;
	}
}
