/*
 * Carries one currency id and the start and end of the period to fetch rates for. It has no
 * session id.
 */
package org.dratevel.mbs.api.request;

/**
 * Request object for method getExchangeRatesHistory
 */
public class GetExchangeRatesHistoryRequest {
	private String currencyId;
	private long periodStartDate;
	private long periodEndDate;

	public GetExchangeRatesHistoryRequest(String currencyId, long periodStartDate, long periodEndDate) {
		this.currencyId = currencyId;
		this.periodStartDate = periodStartDate;
		this.periodEndDate = periodEndDate;
	}
}
