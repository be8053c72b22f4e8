/*
 * Holds one client account as the service returns it: identifiers, balances, currency, a flag for
 * each kind of transfer or payment, debt data and nested sub-accounts of the same type. updateWith
 * refreshes an existing instance in place from a newer one, so references held elsewhere see the
 * new values. Equality and hashing look only at accountNumber, so two instances with different
 * balances but the same number count as one account in sets and maps.
 */
package org.dratevel.mbs.api.bean;

import java.util.List;

public class ClientAccount {
    private long accountId;
    private String mainAccountId;
    private long accountNumber;
    private String name;
    private String iban;
    /**
     * When read through Gson, the strings "1" to "4" map to the AccountType constants.
     */
    private AccountType accType;
    private String depositType;
    private String currency;
    private double balance;
    private double availableBalance;
    private double blockedAmount;
    /**
     * Nested accounts of the same class; updateWith replaces this list reference instead of
     * merging entries.
     */
    private List<ClientAccount> subAccounts;
    private double overdraftLimit;
    private double totalAvailableBalance;
    private boolean canInternalTransfer;
    private boolean canDomesticTransfer;
    private boolean canTransferGeorgia;
    private boolean canPerformpayment;
    private DebtData debtData;
    private long issueDate;
    private double totalBalance;

    /**
     * Copies every field from clientAccount, including accountNumber, so afterwards this object
     * equals the argument. subAccounts and debtData are assigned by reference, so both objects
     * then share the same list and DebtData instance. A null argument throws NullPointerException
     * at the first field read.
     */
    public void updateWith(ClientAccount clientAccount) {
        this.accountId = clientAccount.accountId;
        this.mainAccountId = clientAccount.mainAccountId;
        this.accountNumber = clientAccount.accountNumber;
        this.name = clientAccount.name;
        this.iban = clientAccount.iban;
        this.accType = clientAccount.accType;
        this.currency = clientAccount.currency;
        this.balance = clientAccount.balance;
        this.availableBalance = clientAccount.availableBalance;
        this.blockedAmount = clientAccount.blockedAmount;
        this.overdraftLimit = clientAccount.overdraftLimit;
        this.totalAvailableBalance = clientAccount.totalAvailableBalance;
        this.canInternalTransfer = clientAccount.canInternalTransfer;
        this.canDomesticTransfer = clientAccount.canDomesticTransfer;
        this.canTransferGeorgia = clientAccount.canTransferGeorgia;
        this.canPerformpayment = clientAccount.canPerformpayment;
        this.issueDate = clientAccount.issueDate;
        this.depositType = clientAccount.depositType;
        this.debtData = clientAccount.debtData;
        this.subAccounts = clientAccount.subAccounts;
        this.totalBalance = clientAccount.totalBalance;
    }

    /**
     * True only when all four flags are set: with canPerformpayment false it returns false even if
     * the three transfer flags are true.
     */
    public boolean canTransferAnywhere() {
        return canInternalTransfer && canDomesticTransfer && canTransferGeorgia && canPerformpayment;
    }


    public double getTotalBalance() {
        return totalBalance;
    }

    public void setTotalBalance(double totalBalance) {
        this.totalBalance = totalBalance;
    }

    public long getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(long accountNumber) {
        this.accountNumber = accountNumber;
    }

    public DebtData getDebtData() {
        return debtData;
    }

    public void setDebtData(DebtData debtData) {
        this.debtData = debtData;
    }

    /**
     * The isCan* getters here and the can* methods further down return the same fields.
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

    public long getIssueDate() {
        return issueDate;
    }

    public void setIssueDate(long issueDate) {
        this.issueDate = issueDate;
    }

    public String getMainAccountId() {
        return mainAccountId;
    }

    public void setMainAccountId(String mainAccountId) {
        this.mainAccountId = mainAccountId;
    }

    public long getAccountId() {
        return accountId;
    }

    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIban() {
        return iban;
    }

    public void setIban(String iban) {
        this.iban = iban;
    }

    public String getDepositType() {
        return depositType;
    }

    public void setDepositType(String depositType) {
        this.depositType = depositType;
    }

    public AccountType getAccType() {
        return accType;
    }

    public void setAccType(AccountType accType) {
        this.accType = accType;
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

    public double getAvailableBalance() {
        return availableBalance;
    }

    public void setAvailableBalance(double availableBalance) {
        this.availableBalance = availableBalance;
    }

    public double getBlockedAmount() {
        return blockedAmount;
    }

    public void setBlockedAmount(double blockedAmount) {
        this.blockedAmount = blockedAmount;
    }

    public double getOverdraftLimit() {
        return overdraftLimit;
    }

    public void setOverdraftLimit(double overdraftLimit) {
        this.overdraftLimit = overdraftLimit;
    }

    public double getTotalAvailableBalance() {
        return totalAvailableBalance;
    }

    public void setTotalAvailableBalance(double totalAvailableBalance) {
        this.totalAvailableBalance = totalAvailableBalance;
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

    public List<ClientAccount> getSubAccounts() {
        return subAccounts;
    }

    public void setSubAccounts(List<ClientAccount> subAccounts) {
        this.subAccounts = subAccounts;
    }

    /**
     * Equality rests only on accountNumber; accountId, iban and balances are ignored. The getClass
     * check means a subclass instance never equals a plain ClientAccount.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ClientAccount that = (ClientAccount) o;

        if (accountNumber != that.accountNumber) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit number into an int by XORing its upper and lower halves: 4294967301
        // (upper 1, lower 5) gives 4. Equal accounts therefore hash equally. Changing
        // accountNumber through its setter or updateWith while the object is a set element or map
        // key changes its hash.
        return (int) (accountNumber ^ (accountNumber >>> 32));
    }
}
