/*
 * Holds one payment card as the service returns it: product and type strings, issue and expiry
 * dates as longs, a last-numbers string, holder, blocked flag, image ID and a long array of
 * account numbers. updateWith refreshes an instance in place from a newer copy. Equality and
 * hashing rely only on cardId, so a refreshed card still matches its old entry in collections.
 */
package org.dratevel.mbs.api.bean;

public class ClientCard {
    private String cardImageID;
    private String productType;
    private String name;
    private long cardId;
    private String cardType;
    private long expDate;
    private long issueDate;
    private String cardLastNumbers;
    private String cardHolder;
    private boolean isCardBlocked;
    /**
     * A long array of the same type as ClientAccount.accountNumber; it stays null until a value is
     * set.
     */
    private long[] accountNumbers;

    /**
     * Copies all eleven fields, including cardId. The accountNumbers array is shared rather than
     * copied, so writing into it changes both objects. A null argument throws
     * NullPointerException.
     */
    public void updateWith(ClientCard clientCard) {
        this.productType = clientCard.productType;
        this.name = clientCard.name;
        this.cardId = clientCard.cardId;
        this.cardType = clientCard.cardType;
        this.expDate = clientCard.expDate;
        this.issueDate = clientCard.issueDate;
        this.cardLastNumbers = clientCard.cardLastNumbers;
        this.cardHolder = clientCard.cardHolder;
        this.isCardBlocked = clientCard.isCardBlocked;
        this.cardImageID = clientCard.cardImageID;
        this.accountNumbers = clientCard.accountNumbers;
    }

    public String getCardImageID() {
        return cardImageID;
    }

    public void setCardImageID(String cardImageID) {
        this.cardImageID = cardImageID;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getCardId() {
        return cardId;
    }

    public void setCardId(long cardId) {
        this.cardId = cardId;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public long getExpDate() {
        return expDate;
    }

    public void setExpDate(long expDate) {
        this.expDate = expDate;
    }

    public long getIssueDate() {
        return issueDate;
    }

    public void setIssueDate(long issueDate) {
        this.issueDate = issueDate;
    }

    public String getCardLastNumbers() {
        return cardLastNumbers;
    }

    public void setCardLastNumbers(String cardLastNumbers) {
        this.cardLastNumbers = cardLastNumbers;
    }

    public String getCardHolder() {
        return cardHolder;
    }

    public void setCardHolder(String cardHolder) {
        this.cardHolder = cardHolder;
    }

    public boolean isCardBlocked() {
        return isCardBlocked;
    }

    /**
     * The setter is named setIsCardBlocked, while the getter is isCardBlocked.
     */
    public void setIsCardBlocked(boolean isCardBlocked) {
        this.isCardBlocked = isCardBlocked;
    }

    public long[] getAccountNumbers() {
        return accountNumbers;
    }

    public void setAccountNumbers(long[] accountNumbers) {
        this.accountNumbers = accountNumbers;
    }

    /**
     * Only cardId decides equality; name, dates, blocked state and account numbers are ignored,
     * and a subclass instance never equals a plain ClientCard.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ClientCard that = (ClientCard) o;

        if (cardId != that.cardId) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // XORs the upper and lower 32 bits of cardId. When the upper half is zero the hash is the
        // id itself: cardId 12 gives 12.
        return (int) (cardId ^ (cardId >>> 32));
    }
}
