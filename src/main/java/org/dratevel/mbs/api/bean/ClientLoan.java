/*
 * Holds a loan's figures and dates behind getters only. Changes arrive through updateWith, which
 * overwrites this instance in place, so existing references see the new values. equals and
 * hashCode both look only at loanId, so two loans with the same id but different figures are equal
 * and hash alike. A fresh copy can therefore be matched to the stored one in collections.
 */
package org.dratevel.mbs.api.bean;

/**
 * Mutable holder for one loan. Identity is the loanId alone.
 */
public class ClientLoan {

	private long loanId;
	private String loanName;
	private String loanType;
	private String agreementNumber;
	private String currency;
	private String maturityDate;
	private double initialPrincipal;
	private double totalPrincipal;
	private double totalInterest;
	private double penalty;
	private double earlyRepaymantFee;
	private double overduePrincipal;
	private double overdueInterest;
	private double currentPrincipal;
	private double currentInterest;
	private double nextPrincipal;
	private double nextInterest;
	private double interestRate;
	private double effectiveInterestRate;
	/**
	 * Dates are kept as long values, while maturityDate is kept as a String.
	 */
	private long issueDate;
	private long endDate;
	private long nextPaymentDate;

	@Override
	public boolean equals(Object p_other) {
		// Uses getClass rather than instanceof, so an instance of a subclass never equals a
		// ClientLoan with the same id.
		return this == p_other || (p_other != null && getClass() == p_other.getClass()
				&& loanId == ((ClientLoan) p_other).loanId);
	}

	@Override
	public int hashCode() {
		// Folds the 64-bit id into 32 bits by xoring its halves, as Long.hashCode does; id
		// 4294967297 (2^32 + 1) hashes to 1 ^ 1 = 0.
		return (int) (loanId ^ (loanId >>> 32));
	}

	/**
	 * Copies all fields from the argument, loanId included.
	 */
	public void updateWith(ClientLoan loan) {
		// Because loanId is overwritten, this object's equality and hash change when the argument
		// has another id, so it must not sit in a hash set or serve as a map key while that
		// happens.
		loanId = loan.loanId;
		loanName = loan.loanName;
		loanType = loan.loanType;
		agreementNumber = loan.agreementNumber;
		currency = loan.currency;
		maturityDate = loan.maturityDate;
		initialPrincipal = loan.initialPrincipal;
		totalPrincipal = loan.totalPrincipal;
		totalInterest = loan.totalInterest;
		penalty = loan.penalty;
		earlyRepaymantFee = loan.earlyRepaymantFee;
		overduePrincipal = loan.overduePrincipal;
		overdueInterest = loan.overdueInterest;
		currentPrincipal = loan.currentPrincipal;
		currentInterest = loan.currentInterest;
		nextPrincipal = loan.nextPrincipal;
		nextInterest = loan.nextInterest;
		interestRate = loan.interestRate;
		effectiveInterestRate = loan.effectiveInterestRate;
		issueDate = loan.issueDate;
		endDate = loan.endDate;
		nextPaymentDate = loan.nextPaymentDate;
	}

	public long getLoanId() {
		return loanId;
	}

	public String getLoanName() {
		return loanName;
	}

	public String getLoanType() {
		return loanType;
	}

	public String getAgreementNumber() {
		return agreementNumber;
	}

	public String getCurrency() {
		return currency;
	}

	public String getMaturityDate() {
		return maturityDate;
	}

	public double getInitialPrincipal() {
		return initialPrincipal;
	}

	public double getTotalPrincipal() {
		return totalPrincipal;
	}

	public double getTotalInterest() {
		return totalInterest;
	}

	public double getPenalty() {
		return penalty;
	}

	public double getEarlyRepaymantFee() {
		return earlyRepaymantFee;
	}

	public double getOverduePrincipal() {
		return overduePrincipal;
	}

	public double getOverdueInterest() {
		return overdueInterest;
	}

	public double getCurrentPrincipal() {
		return currentPrincipal;
	}

	public double getCurrentInterest() {
		return currentInterest;
	}

	public double getNextPrincipal() {
		return nextPrincipal;
	}

	public double getNextInterest() {
		return nextInterest;
	}

	public double getInterestRate() {
		return interestRate;
	}

	public double getEffectiveInterestRate() {
		return effectiveInterestRate;
	}

	public long getIssueDate() {
		return issueDate;
	}

	public long getEndDate() {
		return endDate;
	}

	public long getNextPaymentDate() {
		return nextPaymentDate;
	}
}
