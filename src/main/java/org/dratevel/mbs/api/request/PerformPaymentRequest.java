/*
 * Carries the service id, the session, the paying account id and the form entries for a single
 * payment. The entry list is kept by reference, not copied.
 */
package org.dratevel.mbs.api.request;

import java.util.List;
import java.util.Map;

/**
 * Request object for method performPayment
 */
public class PerformPaymentRequest {
	private long serviceId;
	private String sessionId;
	private long accountId;
	private List<Map<String, String>> serviceConfig;

	public PerformPaymentRequest(long serviceId, String sessionId, long accountId, List<Map<String, String>> serviceConfig) {
		this.serviceId = serviceId;
		this.sessionId = sessionId;
		this.accountId = accountId;
		this.serviceConfig = serviceConfig;
	}
}
