/*
 * Holds one overdraft record as mutable fields, identified by overdraftId in the same way
 * ClientDeposit is identified by depositId. equals and hashCode read only overdraftId, so records
 * with one id and different amounts are equal and hash alike. updateWith refreshes an existing
 * instance in place by copying every field from another record. Each of the four permission flags
 * has two readers, a canX method and an isCanX method, and both return the same field.
 */
package org.dratevel.mbs.api.bean;

public class ClientOverdraft {

	private String overdraftId;
	private String accountId;
	private String overdraftName;
	private String overdraftType;
	/**
	 * The limit, the available amount and the debt amounts are doubles, so sums of them carry
	 * binary floating-point rounding; for example, 0.1 + 0.2 gives 0.30000000000000004.
	 */
	private double overdraftLimit;
	private String currency;
	private double availableAmount;
	/**
	 * issueDate, expDate and nextPaymentDate are longs, while nextPayment just below is a double
	 * amount; the two names differ only by the Date suffix.
	 */
	private long issueDate;
	private long expDate;
	private long nextPaymentDate;
	private double nextPayment;
	private double totalDebt;
	private boolean canInternalTransfer;
	private boolean canDomesticTransfer;
	private boolean canTransferGeorgia;
	private boolean canPerformpayment;
	private String agreementNumber;
	private double currentPrincipal;
	private double currentInterest;
	/**
	 * The principal, interest and penalty breakdown fields are stored independently. Nothing in
	 * this class keeps totalPrincipal, totalInterest or totalDebt equal to the sum of their parts,
	 * so whoever sets them keeps them consistent.
	 */
	private double overduePrincipal;
	private double overdueInterest;
	private double penalty;
	private double totalPrincipal;
	private double totalInterest;

	/**
	 * After the same-object check, the other object must have exactly the same runtime class.
	 * overdraftId is then compared with String.equals, and two records that both have a null
	 * overdraftId are equal. updateWith replaces overdraftId too, so calling it can change which
	 * records this one equals.
	 */
	@Override
	public boolean equals(Object p_other) {
		return (this == p_other)
				|| (p_other != null
						&& this.getClass() == p_other.getClass() && (this.overdraftId != null ? this.overdraftId
							.equals(((ClientOverdraft) p_other).overdraftId)
						: ((ClientOverdraft) p_other).overdraftId == null));
	}

	/**
	 * Copies all twenty-four fields from the given record, including overdraftId and
	 * agreementNumber; passing null throws NullPointerException. If this instance is a HashMap key
	 * or a HashSet element, update it only from a record with the same overdraftId, since a new id
	 * changes hashCode and the entry can no longer be found.
	 */
	public void updateWith(ClientOverdraft overdraft) {
		overdraftId = overdraft.overdraftId;
		accountId = overdraft.accountId;
		overdraftName = overdraft.overdraftName;
		overdraftType = overdraft.overdraftType;
		overdraftLimit = overdraft.overdraftLimit;
		currency = overdraft.currency;
		availableAmount = overdraft.availableAmount;
		issueDate = overdraft.issueDate;
		expDate = overdraft.expDate;
		nextPaymentDate = overdraft.nextPaymentDate;
		nextPayment = overdraft.nextPayment;
		totalDebt = overdraft.totalDebt;
		canInternalTransfer = overdraft.canInternalTransfer;
		canDomesticTransfer = overdraft.canDomesticTransfer;
		canTransferGeorgia = overdraft.canTransferGeorgia;
		canPerformpayment = overdraft.canPerformpayment;
		agreementNumber = overdraft.agreementNumber;
		currentPrincipal = overdraft.currentPrincipal;
		currentInterest = overdraft.currentInterest;
		overduePrincipal = overdraft.overduePrincipal;
		overdueInterest = overdraft.overdueInterest;
		penalty = overdraft.penalty;
		totalPrincipal = overdraft.totalPrincipal;
		totalInterest = overdraft.totalInterest;
	}

	/**
	 * Hashes overdraftId alone and returns 0 for a null id, which keeps it in step with equals.
	 */
	@Override
	public int hashCode() {
		return this.overdraftId != null ? this.overdraftId.hashCode() : 0;
	}

	public String getAgreementNumber() {
		return agreementNumber;
	}

	public void setAgreementNumber(String agreementNumber) {
		this.agreementNumber = agreementNumber;
	}

	public String getOverdraftId() {
		return overdraftId;
	}

	public void setOverdraftId(String overdraftId) {
		this.overdraftId = overdraftId;
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public String getOverdraftName() {
		return overdraftName;
	}

	public void setOverdraftName(String overdraftName) {
		this.overdraftName = overdraftName;
	}

	public String getOverdraftType() {
		return overdraftType;
	}

	public void setOverdraftType(String overdraftType) {
		this.overdraftType = overdraftType;
	}

	public double getOverdraftLimit() {
		return overdraftLimit;
	}

	public void setOverdraftLimit(double overdraftLimit) {
		this.overdraftLimit = overdraftLimit;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public double getAvailableAmount() {
		return availableAmount;
	}

	public void setAvailableAmount(double availableAmount) {
		this.availableAmount = availableAmount;
	}

	public long getIssueDate() {
		return issueDate;
	}

	public void setIssueDate(long issueDate) {
		this.issueDate = issueDate;
	}

	public long getExpDate() {
		return expDate;
	}

	public void setExpDate(long expDate) {
		this.expDate = expDate;
	}

	public long getNextPaymentDate() {
		return nextPaymentDate;
	}

	public void setNextPaymentDate(long nextPaymentDate) {
		this.nextPaymentDate = nextPaymentDate;
	}

	public double getNextPayment() {
		return nextPayment;
	}

	public void setNextPayment(double nextPayment) {
		this.nextPayment = nextPayment;
	}

	public double getTotalDebt() {
		return totalDebt;
	}

	public void setTotalDebt(double totalDebt) {
		this.totalDebt = totalDebt;
	}

	/**
	 * Reads canInternalTransfer without an is prefix; isCanInternalTransfer below returns the same
	 * field under the JavaBeans boolean getter name.
	 */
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

	/**
	 * These four is-prefixed readers return the same fields as the can-prefixed ones, so a change
	 * to a flag shows through both names. Each one pairs with its setCanX setter to form a
	 * readable and writable bean property, for example canInternalTransfer.
	 */
	public boolean isCanInternalTransfer() {
		return canInternalTransfer;
	}

	public boolean isCanDomesticTransfer() {
		return canDomesticTransfer;
	}

	public boolean isCanTransferGeorgia() {
		return canTransferGeorgia;
	}

	public boolean isCanPerformpayment() {
		return canPerformpayment;
	}

	public double getCurrentPrincipal() {
		return currentPrincipal;
	}

	public void setCurrentPrincipal(double currentPrincipal) {
		this.currentPrincipal = currentPrincipal;
	}

	public double getCurrentInterest() {
		return currentInterest;
	}

	public void setCurrentInterest(double currentInterest) {
		this.currentInterest = currentInterest;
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

	public double getPenalty() {
		return penalty;
	}

	public void setPenalty(double penalty) {
		this.penalty = penalty;
	}

	public double getTotalPrincipal() {
		return totalPrincipal;
	}

	public void setTotalPrincipal(double totalPrincipal) {
		this.totalPrincipal = totalPrincipal;
	}

	public double getTotalInterest() {
		return totalInterest;
	}

	public void setTotalInterest(double totalInterest) {
		this.totalInterest = totalInterest;
	}

}
