/*
 * Holds figures for one debt: limits, instalment amounts, principal and interest breakdowns, dates
 * and an agreement number, each as a plain field with a getter and a setter. It overrides neither
 * equals nor hashCode, so two instances are equal only when they are the same object. Amounts are
 * doubles and dates are longs. No field is derived from another; for example, setting usedLimit
 * leaves debtLimit and totalDebtLimit unchanged.
 */
package org.dratevel.mbs.api.bean;

public class DebtData {

	/**
	 * No constraint ties usedLimit to debtLimit or totalDebtLimit; a used value above either limit
	 * is stored as given.
	 */
	private double debtLimit;
	private double usedLimit;
	private double totalDebtLimit;
	private double currentMinInstalment;
	private double currentTotalInstalment;
	private double currentPrincipal;
	private double untappedPrincipal;
	private double onTermInterest;
	private double penalty;
	/**
	 * dueDate, limitExpDate, limitIssueDate and billDate are longs that hold 0 until set. The
	 * class does not check that the issue date comes before the expiry date.
	 */
	private long dueDate;
	private long limitExpDate;
	private long limitIssueDate;
	private String agreementNumber;
	/**
	 * interestRate is stored exactly as given and nothing here scales it, so callers must agree on
	 * whether 5 or 0.05 is meant.
	 */
	private double interestRate;
	/**
	 * The overdue, plain and on-term principal and interest fields are separate slots; none is
	 * recomputed when another is set.
	 */
	private double overduePrincipal;
	private double overdueInterest;
	private double principal;
	private double interest;
	private long billDate;

	public double getUsedLimit() {
		return usedLimit;
	}

	public void setUsedLimit(double usedLimit) {
		this.usedLimit = usedLimit;
	}

	public double getDebtLimit() {
		return debtLimit;
	}

	public void setDebtLimit(double debtLimit) {
		this.debtLimit = debtLimit;
	}

	public double getTotalDebtLimit() {
		return totalDebtLimit;
	}

	public void setTotalDebtLimit(double totalDebtLimit) {
		this.totalDebtLimit = totalDebtLimit;
	}

	public double getCurrentMinInstalment() {
		return currentMinInstalment;
	}

	public void setCurrentMinInstalment(double currentMinInstalment) {
		this.currentMinInstalment = currentMinInstalment;
	}

	public double getCurrentTotalInstalment() {
		return currentTotalInstalment;
	}

	public void setCurrentTotalInstalment(double currentTotalInstalment) {
		this.currentTotalInstalment = currentTotalInstalment;
	}

	public long getDueDate() {
		return dueDate;
	}

	public void setDueDate(long dueDate) {
		this.dueDate = dueDate;
	}

	public long getLimitExpDate() {
		return limitExpDate;
	}

	public void setLimitExpDate(long limitExpDate) {
		this.limitExpDate = limitExpDate;
	}

	public long getLimitIssueDate() {
		return limitIssueDate;
	}

	public void setLimitIssueDate(long limitIssueDate) {
		this.limitIssueDate = limitIssueDate;
	}

	public String getAgreementNumber() {
		return agreementNumber;
	}

	public void setAgreementNumber(String agreementNumber) {
		this.agreementNumber = agreementNumber;
	}

	public double getInterestRate() {
		return interestRate;
	}

	public void setInterestRate(double interestRate) {
		this.interestRate = interestRate;
	}

	public double getOverduePrincipal() {
		return overduePrincipal;
	}

	public void setOverduePrincipal(double overduePrincipal) {
		this.overduePrincipal = overduePrincipal;
	}

	public double getOverdueInterest() {
		return overdueInterest;
	}

	public void setOverdueInterest(double overdueInterest) {
		this.overdueInterest = overdueInterest;
	}

	public double getPrincipal() {
		return principal;
	}

	public void setPrincipal(double principal) {
		this.principal = principal;
	}

	public double getInterest() {
		return interest;
	}

	public void setInterest(double interest) {
		this.interest = interest;
	}

	public long getBillDate() {
		return billDate;
	}

	public void setBillDate(long billDate) {
		this.billDate = billDate;
	}

	public double getCurrentPrincipal() {
		return currentPrincipal;
	}

	public void setCurrentPrincipal(double currentPrincipal) {
		this.currentPrincipal = currentPrincipal;
	}

	public double getUntappedPrincipal() {
		return untappedPrincipal;
	}

	public void setUntappedPrincipal(double untappedPrincipal) {
		this.untappedPrincipal = untappedPrincipal;
	}

	public double getOnTermInterest() {
		return onTermInterest;
	}

	public void setOnTermInterest(double onTermInterest) {
		this.onTermInterest = onTermInterest;
	}

	public double getPenalty() {
		return penalty;
	}

	public void setPenalty(double penalty) {
		this.penalty = penalty;
	}

}
