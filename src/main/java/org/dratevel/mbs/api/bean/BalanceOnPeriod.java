package org.dratevel.mbs.api.bean;

/**
 * A balance in one currency at the start or end of a statement period.
 */
public class BalanceOnPeriod {
	private double amount;
	private String currency;

	public double getAmount() {
		return amount;
	}

	public String getCurrency() {
		return currency;
	}
}
