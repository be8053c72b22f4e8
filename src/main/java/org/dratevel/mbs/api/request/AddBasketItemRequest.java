/*
 * Holds the payload for adding an item to a basket: session id, basket id, service id and the
 * operation configuration as a list of string maps. All are plain mutable properties with no
 * validation. The ids default to 0 and the list to null until set.
 */
package org.dratevel.mbs.api.request;

import java.util.List;
import java.util.Map;

/**
 * Request object for method addBasketItem
 */
public class AddBasketItemRequest {
	private String sessionId;
	private long basketId;
	private long serviceId;
	 // Configuration of operation
	private List<Map<String, String>> serviceConfig;
	
	public long getServiceId() {
		return serviceId;
	}
	public void setServiceId(long serviceId) {
		this.serviceId = serviceId;
	}
	public long getBasketId() {
		return basketId;
	}
	public void setBasketId(long basketId) {
		this.basketId = basketId;
	}
	public List<Map<String, String>> getServiceConfig() {
		return serviceConfig;
	}
	public void setServiceConfig(List<Map<String, String>> serviceConfig) {
		this.serviceConfig = serviceConfig;
	}
	public String getSessionId() {
		return sessionId;
	}
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	
	
}
