/*
 * Holds one repayment's date and its principal, penalty and total amounts, all read only through
 * getters.
 */
package org.dratevel.mbs.api.bean;

/**
 * One loan repayment.
 */
public class LoanStatement {
	private long paymentDate;
	private double principal;
	private double penalty;
	private double totalPayment;

	public long getPaymentDate() {
		return paymentDate;
	}

	public double getPrincipal() {
		return principal;
	}

	public double getPenalty() {
		return penalty;
	}

	public double getTotalPayment() {
		return totalPayment;
	}
}
