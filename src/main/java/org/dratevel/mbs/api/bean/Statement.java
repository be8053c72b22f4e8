package org.dratevel.mbs.api.bean;

/**
 * One account statement line; type "Debit" is money out.
 */
public class Statement {
	private long date;
	private String description;
	private double amount;
	private String curr;
	private String type;

	public long getDate() {
		return date;
	}

	public String getDescription() {
		return description;
	}

	public double getAmount() {
		return amount;
	}

	public String getCurr() {
		return curr;
	}

	public String getType() {
		return type;
	}
}
