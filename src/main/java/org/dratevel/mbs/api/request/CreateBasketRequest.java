/*
 * Carries the session and the name of a basket to create, both set once.
 */
package org.dratevel.mbs.api.request;

/**
 * Request object for method createBasket
 */
public class CreateBasketRequest {
	private String sessionId;
	private String name;

	public CreateBasketRequest(String sessionId, String name) {
		this.sessionId = sessionId;
		this.name = name;
	}
}
