/*
 * Groups four settings values, a basket size limit, a timeout period and two commission amounts,
 * each read and written through plain accessors.
 */
package org.dratevel.mbs.api.bean;

public class GlobalSettings {
	/**
	 * All four values start at zero until set, and the setters accept any value, including
	 * negatives.
	 */
	private int basketMaxSize;
	private long timeoutPeriod;
	private double basketAddItemCommission;
	private double basketCommission;

	public int getBasketMaxSize() {
		return basketMaxSize;
	}

	public void setBasketMaxSize(int basketMaxSize) {
		this.basketMaxSize = basketMaxSize;
	}

	public long getTimeoutPeriod() {
		return timeoutPeriod;
	}

	public void setTimeoutPeriod(long timeoutPeriod) {
		this.timeoutPeriod = timeoutPeriod;
	}

	public double getBasketAddItemCommission() {
		return basketAddItemCommission;
	}

	public void setBasketAddItemCommission(double basketAddItemCommission) {
		this.basketAddItemCommission = basketAddItemCommission;
	}

	public double getBasketCommission() {
		return basketCommission;
	}

	public void setBasketCommission(double basketCommission) {
		this.basketCommission = basketCommission;
	}
}
