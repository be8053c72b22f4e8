package org.dratevel.mbs.api.bean;

/**
 * The bank's buy and sell rate for one currency.
 */
public class ExchangeRate {
	private ExchangeRateEnum id;
	private String displayName;
	private double buyRate;
	private double sellRate;

	public ExchangeRateEnum getId() {
		return id;
	}

	public String getDisplayName() {
		return displayName;
	}

	public double getBuyRate() {
		return buyRate;
	}

	public double getSellRate() {
		return sellRate;
	}
}
