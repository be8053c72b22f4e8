/*
 * Carries the source account id, the destination IBAN, the amount and the session for the
 * validation step that comes before transferInGeorgia.
 */
package org.dratevel.mbs.api.request;

/**
 * Request object for method transferInGeorgiaValidate
 */
public class TransferInGeorgiaValidateRequest {
	private long srcAccountId;
	private String dstIban;
	private double amount;
	private String sessionId;

	public TransferInGeorgiaValidateRequest(long srcAccountId, String dstIban, double amount, String sessionId) {
		this.srcAccountId = srcAccountId;
		this.dstIban = dstIban;
		this.amount = amount;
		this.sessionId = sessionId;
	}
}
