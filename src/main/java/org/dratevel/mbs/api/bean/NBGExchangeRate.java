package org.dratevel.mbs.api.bean;

/**
 * The national bank's rate for one currency, today and yesterday.
 */
public class NBGExchangeRate {
	private ExchangeRateEnum id;
	private String displayName;
	private double rateToday;
	private double rateYesterday;

	public ExchangeRateEnum getId() {
		return id;
	}

	public String getDisplayName() {
		return displayName;
	}

	public double getRateToday() {
		return rateToday;
	}

	public double getRateYesterday() {
		return rateYesterday;
	}
}
