/*
 * Carries the source and destination account ids, the amount with its currency code, a description
 * and the session for an internal transfer. The constructor sets each of them once.
 */
package org.dratevel.mbs.api.request;

/**
 * Request object for method internalTransferConversion
 */
public class InternalTransferConversionRequest {
	private long srcAccountId;
	private long dstAccountId;
	private double amount;
	private String currency;
	private String description;
	private String sessionId;

	public InternalTransferConversionRequest(long srcAccountId, long dstAccountId, double amount, String currency, String description, String sessionId) {
		this.srcAccountId = srcAccountId;
		this.dstAccountId = dstAccountId;
		this.amount = amount;
		this.currency = currency;
		this.description = description;
		this.sessionId = sessionId;
	}
}
