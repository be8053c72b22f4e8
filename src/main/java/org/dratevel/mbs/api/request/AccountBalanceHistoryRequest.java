/*
 * Carries the account id, the session and the start and end of the period for a balance history
 * query. Only the constructor sets these fields.
 */
package org.dratevel.mbs.api.request;

/**
 * Request object for method getAccountBalanceHistory
 */
public class AccountBalanceHistoryRequest {
	private long accountId;
	private String sessionId;
	private long periodStartDate;
	private long periodEndDate;

	public AccountBalanceHistoryRequest(long accountId, String sessionId, long periodStartDate, long periodEndDate) {
		this.accountId = accountId;
		this.sessionId = sessionId;
		this.periodStartDate = periodStartDate;
		this.periodEndDate = periodEndDate;
	}
}
