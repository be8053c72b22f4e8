/*
 * Holds one deposit record as mutable fields with accessors. Two records count as the same deposit
 * when their depositId values match. updateWith copies every field from another record into this
 * one, so a caller can refresh an existing instance in place instead of replacing it. equals and
 * hashCode both read only depositId, which keeps them consistent: equal records always share a
 * hash. Balance, dates and flags play no part in identity.
 */
package org.dratevel.mbs.api.bean;

public class ClientDeposit {

	private String depositId;
	/**
	 * The spelling depositeName is used by the field, its accessors and updateWith alike, so a
	 * rename has to cover all of them.
	 */
	private String depositeName;
	private String agreementNumber;
	private double balance;
	private String currency;
	private String accountId;
	private String accountNumber;
	private String depositType;
	/**
	 * maturityDate is a String while issueDate and minIncomeLastDate are longs, so the three dates
	 * cannot be compared without converting one form to the other.
	 */
	private String maturityDate;
	private double interestRate;
	private long issueDate;
	private long minIncomeLastDate;
	private double interestAccrued;
	private String depositDuration;
	/**
	 * The four transfer and payment flags start false until set. Their readers are named canX with
	 * no is or get prefix, so the JavaBeans naming pattern, which expects isX for booleans, does
	 * not match them.
	 */
	private boolean canInternalTransfer;
	private boolean canDomesticTransfer;
	private boolean canTransferGeorgia;
	private boolean canPerformpayment;

	/**
	 * Overwrites all eighteen fields, depositId among them, from the given record; a null argument
	 * throws NullPointerException on the first read. The id is replaced and hashCode depends on
	 * it, so an instance held in a hash-based set or used as a map key should only be updated from
	 * a record with the same depositId.
	 */
	public void updateWith(ClientDeposit deposit) {
		depositId = deposit.depositId;
		accountId = deposit.accountId;
		accountNumber = deposit.accountNumber;
		depositType = deposit.depositType;
		maturityDate = deposit.maturityDate;
		interestRate = deposit.interestRate;
		minIncomeLastDate = deposit.minIncomeLastDate;
		currency = deposit.currency;
		balance = deposit.balance;
		depositeName = deposit.depositeName;
		agreementNumber = deposit.agreementNumber;
		issueDate = deposit.issueDate;
		interestAccrued = deposit.interestAccrued;
		canInternalTransfer = deposit.canInternalTransfer;
		canDomesticTransfer = deposit.canDomesticTransfer;
		canTransferGeorgia = deposit.canTransferGeorgia;
		canPerformpayment = deposit.canPerformpayment;
		depositDuration = deposit.depositDuration;
	}

	/**
	 * A same-object check comes first. Otherwise the other object must be non-null and of exactly
	 * the same runtime class, so a subclass instance never equals a plain ClientDeposit. Ids are
	 * then compared with String.equals, and two records whose depositId is null count as equal.
	 * For example, two records with id "D1" and different balances are equal.
	 */
	@Override
	public boolean equals(Object p_other) {
		return (this == p_other)
				|| (p_other != null
						&& this.getClass() == p_other.getClass() && (this.depositId != null ? this.depositId
							.equals(((ClientDeposit) p_other).depositId)
						: ((ClientDeposit) p_other).depositId == null));
	}

	/**
	 * Returns 0 when depositId is null, in step with equals, which treats all null-id records as
	 * one.
	 */
	@Override
	public int hashCode() {
		return this.depositId != null ? this.depositId.hashCode() : 0;
	}

	public String getDepositDuration() {
		return depositDuration;
	}

	public void setDepositDuration(String depositDuration) {
		this.depositDuration = depositDuration;
	}

	public String getDepositId() {
		return depositId;
	}

	public void setDepositId(String depositId) {
		this.depositId = depositId;
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public String getAccountNumber() {
		return accountNumber;
	}

	public void setAccountNumber(String accountNumber) {
		this.accountNumber = accountNumber;
	}

	public String getDepositType() {
		return depositType;
	}

	public void setDepositType(String depositType) {
		this.depositType = depositType;
	}

	public String getMaturityDate() {
		return maturityDate;
	}

	public void setMaturityDate(String maturityDate) {
		this.maturityDate = maturityDate;
	}

	public double getInterestRate() {
		return interestRate;
	}

	public void setInterestRate(double interestRate) {
		this.interestRate = interestRate;
	}

	public long getMinIncomeLastDate() {
		return minIncomeLastDate;
	}

	public void setMinIncomeLastDate(long minIncomeLastDate) {
		this.minIncomeLastDate = minIncomeLastDate;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public double getBalance() {
		return balance;
	}

	public void setBalance(double balance) {
		this.balance = balance;
	}

	public String getDepositeName() {
		return depositeName;
	}

	public void setDepositeName(String depositeName) {
		this.depositeName = depositeName;
	}

	public String getAgreementNumber() {
		return agreementNumber;
	}

	public void setAgreementNumber(String agreementNumber) {
		this.agreementNumber = agreementNumber;
	}

	public long getIssueDate() {
		return issueDate;
	}

	public void setIssueDate(long issueDate) {
		this.issueDate = issueDate;
	}

	public double getInterestAccrued() {
		return interestAccrued;
	}

	public void setInterestAccrued(double interestAccrued) {
		this.interestAccrued = interestAccrued;
	}

	public boolean canInternalTransfer() {
		return canInternalTransfer;
	}

	public void setCanInternalTransfer(boolean canInternalTransfer) {
		this.canInternalTransfer = canInternalTransfer;
	}

	public boolean canDomesticTransfer() {
		return canDomesticTransfer;
	}

	public void setCanDomesticTransfer(boolean canDomesticTransfer) {
		this.canDomesticTransfer = canDomesticTransfer;
	}

	public boolean canTransferGeorgia() {
		return canTransferGeorgia;
	}

	public void setCanTransferGeorgia(boolean canTransferGeorgia) {
		this.canTransferGeorgia = canTransferGeorgia;
	}

	public boolean canPerformpayment() {
		return canPerformpayment;
	}

	public void setCanPerformpayment(boolean canPerformpayment) {
		this.canPerformpayment = canPerformpayment;
	}

}
