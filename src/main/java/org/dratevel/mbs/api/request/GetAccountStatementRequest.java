package org.dratevel.mbs.api.request;

/**
 * Request object for method getAccountStatement; offset is the number of rows already loaded
 */
public class GetAccountStatementRequest {
	private long accountId;
	private String sessionId;
	private long periodStartDate;
	private long periodEndDate;
	private int offset;

	public GetAccountStatementRequest(long accountId, String sessionId, long periodStartDate, long periodEndDate, int offset) {
		this.accountId = accountId;
		this.sessionId = sessionId;
		this.periodStartDate = periodStartDate;
		this.periodEndDate = periodEndDate;
		this.offset = offset;
	}
}
