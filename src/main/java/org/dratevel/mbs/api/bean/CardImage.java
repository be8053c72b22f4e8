package org.dratevel.mbs.api.bean;

/**
 * Pairs a card image ID with a text colour string; getCardImageIDs returns a list of these, and
 * ClientCard carries a field of the same name.
 */
public class CardImage {
    private String cardImageID;
    private String textColor;

    public String getCardImageID() {
        return cardImageID;
    }

    public void setCardImageID(String cardImageID) {
        this.cardImageID = cardImageID;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }
}
