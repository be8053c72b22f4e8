/*
 * Holds one currency's rate history: an id, a period start stored as a long, and separate lists of
 * sell rates and buy rates.
 */
package org.dratevel.mbs.api.bean;

import java.util.List;

public class ExchangeRatesHistory {
	private String currencyId;
	private long periodStartDate;
	private List<Double> sellRates;
	private List<Double> buyRates;

	public String getCurrencyId() {
		return currencyId;
	}

	public void setCurrencyId(String currencyId) {
		this.currencyId = currencyId;
	}

	public long getPeriodStartDate() {
		return periodStartDate;
	}

	public void setPeriodStartDate(long periodStartDate) {
		this.periodStartDate = periodStartDate;
	}

	public List<Double> getSellRates() {
		return sellRates;
	}

	/**
	 * Stores the caller's list reference rather than a copy, so later changes to that list show
	 * through getSellRates.
	 */
	public void setSellRates(List<Double> sellRates) {
		this.sellRates = sellRates;
	}

	public List<Double> getBuyRates() {
		return buyRates;
	}

	public void setBuyRates(List<Double> buyRates) {
		this.buyRates = buyRates;
	}

	/**
	 * Prints both lists through List.toString, so a null list appears as null.
	 */
	@Override
	public String toString() {
		return "ExchangeRatesHistory [ currencyId = " + currencyId
				+ ", periodStartDate = " + periodStartDate + ", sellRates = "
				+ sellRates + ", buyRates = " + buyRates + "]";

	}
}
