/*
 * Read-only bean with no setters, so its values come only from whatever builds it; unset fields
 * stay 0, null or false.
 */
package org.dratevel.mbs.api.bean;

/**
 * A payment basket; history baskets hold items already paid.
 */
public class Basket {
	private long id;
	private String name;
	private int addItemCounter;
	private double totalDebt;
	private boolean history;

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getAddItemCounter() {
		return addItemCounter;
	}

	public double getTotalDebt() {
		return totalDebt;
	}

	public boolean isHistory() {
		return history;
	}
}
