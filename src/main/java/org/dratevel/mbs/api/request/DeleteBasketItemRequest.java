/*
 * Carries the session and the id of the basket item to delete, given as a string.
 */
package org.dratevel.mbs.api.request;

/**
 * Request object for method deleteBasketItem
 */
public class DeleteBasketItemRequest {
	private String sessionId;
	private String basketItemId;

	public DeleteBasketItemRequest(String sessionId, String basketItemId) {
		this.sessionId = sessionId;
		this.basketItemId = basketItemId;
	}
}
