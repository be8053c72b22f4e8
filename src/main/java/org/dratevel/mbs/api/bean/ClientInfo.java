/*
 * Carries summary figures for one client: a name, two totals and a default account number, all set
 * through plain setters with no validation.
 */
package org.dratevel.mbs.api.bean;

public class ClientInfo {
	private String clientName;
	private double totalBalance;
	private double totalLoanAmount;
	private String defaultAccountNum;

	/**
	 * The empty constructor leaves the strings null and both totals at 0.0 until the setters run.
	 */
	public ClientInfo() {

	}

	public String getClientName() {
		return clientName;
	}

	public void setClientName(String clientName) {
		this.clientName = clientName;
	}

	public double getTotalBalance() {
		return totalBalance;
	}

	public void setTotalBalance(double totalBalance) {
		this.totalBalance = totalBalance;
	}

	public double getTotalLoanAmount() {
		return totalLoanAmount;
	}

	public void setTotalLoanAmount(double totalLoanAmount) {
		this.totalLoanAmount = totalLoanAmount;
	}

	public void setDefaultAccountNum(String defaultAccountNum) {
		this.defaultAccountNum = defaultAccountNum;
	}

	public String getDefaultAccountNum() {
		return this.defaultAccountNum;
	}

}
