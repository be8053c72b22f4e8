package org.dratevel.mbs.api.bean;

/**
 * Result of createBasket; the id is a decimal string.
 */
public class BasketCreateResult {
	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
