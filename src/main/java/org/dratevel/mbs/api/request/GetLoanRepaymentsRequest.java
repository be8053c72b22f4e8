/*
 * Carries the loan id and the session for fetching that loan's repayments.
 */
package org.dratevel.mbs.api.request;

/**
 * Request object for method getLoanRepayments
 */
public class GetLoanRepaymentsRequest {
	private long loanId;
	private String sessionId;

	public GetLoanRepaymentsRequest(long loanId, String sessionId) {
		this.loanId = loanId;
		this.sessionId = sessionId;
	}
}
