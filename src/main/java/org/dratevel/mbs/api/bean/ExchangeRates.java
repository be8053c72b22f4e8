package org.dratevel.mbs.api.bean;

import java.util.List;

/**
 * The bank's exchange rates and the date they were set.
 */
public class ExchangeRates {
	private List<ExchangeRate> exchangeRates;
	private long rateDate;

	public List<ExchangeRate> getExchangeRates() {
		return exchangeRates;
	}

	public long getRateDate() {
		return rateDate;
	}
}
