/*
 * Groups two period figures, a currency string and a list of LoanStatement entries, all exposed
 * through plain accessors.
 */
package org.dratevel.mbs.api.bean;

import java.util.List;

public class LoanRepayments {

	private long loanOnPeriodStart;
	private double loanOnPeriodEnd;
	private String curr;
	private List<LoanStatement> statements;

	public long getLoanOnPeriodStart() {
		return loanOnPeriodStart;
	}

	public void setLoanOnPeriodStart(long loanOnPeriodStart) {
		this.loanOnPeriodStart = loanOnPeriodStart;
	}

	public double getLoanOnPeriodEnd() {
		return loanOnPeriodEnd;
	}

	public void setLoanOnPeriodEnd(double loanOnPeriodEnd) {
		this.loanOnPeriodEnd = loanOnPeriodEnd;
	}

	public String getCurr() {
		return curr;
	}

	public void setCurr(String curr) {
		this.curr = curr;
	}

	public List<LoanStatement> getStatements() {
		return statements;
	}

	/**
	 * Keeps the given list reference itself, so the statements list is shared with the caller and
	 * stays null until set.
	 */
	public void setStatements(List<LoanStatement> statements) {
		this.statements = statements;
	}

}
