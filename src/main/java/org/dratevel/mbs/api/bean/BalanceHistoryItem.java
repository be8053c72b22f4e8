package org.dratevel.mbs.api.bean;

/**
 * An account balance on one date.
 */
public class BalanceHistoryItem {
	private double amount;
	private long date;

	public double getAmount() {
		return amount;
	}

	public long getDate() {
		return date;
	}
}
