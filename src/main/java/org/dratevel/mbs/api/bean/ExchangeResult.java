package org.dratevel.mbs.api.bean;

/**
 * Result of exchangeCalc: the amount converted into the target currency.
 */
public class ExchangeResult {
	private double value;

	public double getValue() {
		return value;
	}
}
