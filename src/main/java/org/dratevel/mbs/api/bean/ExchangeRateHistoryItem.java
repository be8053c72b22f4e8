package org.dratevel.mbs.api.bean;

/**
 * The buy and sell rate of a currency on one date.
 */
public class ExchangeRateHistoryItem {
	private long rateDate;
	private double buyRate;
	private double sellRate;

	public long getRateDate() {
		return rateDate;
	}

	public double getBuyRate() {
		return buyRate;
	}

	public double getSellRate() {
		return sellRate;
	}
}
