/*
 * Carries the source and target currency ids and the amount to convert. It has no session id.
 */
package org.dratevel.mbs.api.request;

/**
 * Request object for method exchangeCalc
 */
public class ExchangeCalcRequest {
	private String fromCurrencyId;
	private String toCurrencyId;
	private double amount;

	public ExchangeCalcRequest(String fromCurrencyId, String toCurrencyId, double amount) {
		this.fromCurrencyId = fromCurrencyId;
		this.toCurrencyId = toCurrencyId;
		this.amount = amount;
	}
}
