package org.dratevel.mbs.api.request;

import java.util.List;
import java.util.Map;

/**
 * Request object for method debtVerify; itemId is -1 for a new payment
 */
public class DebtVerifyRequest {
	private long serviceId;
	private String sessionId;
	private List<Map<String, String>> serviceConfig;
	private long itemId;

	public DebtVerifyRequest(long serviceId, String sessionId, List<Map<String, String>> serviceConfig, long itemId) {
		this.serviceId = serviceId;
		this.sessionId = sessionId;
		this.serviceConfig = serviceConfig;
		this.itemId = itemId;
	}
}
