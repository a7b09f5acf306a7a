/*
 * Data holder for one bank card: id, number text, type, bank name and two int flags, each with a
 * getter and setter. Nothing is checked, so nulls and any ints pass through unchanged.
 */
package ua.tormero.taxiclient.model;

public class Cards {

    private int cardId;
    private String cardPan;
    private String cardType;
    private String bankName;
    /**
     * Kept as an int, not a boolean; callers compare its value themselves.
     */
    private int isCardActive;
    private int cardCurrent;

    public int getCardId() {
        return cardId;
    }

    public void setCardId(int cardId) {
        this.cardId = cardId;
    }

    public String getCardPan() {
        return cardPan;
    }

    public void setCardPan(String cardPan) {
        this.cardPan = cardPan;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public int getIsCardActive() {
        return isCardActive;
    }

    public void setIsCardActive(int isCardActive) {
        this.isCardActive = isCardActive;
    }

    public int getCardCurrent() {
        return cardCurrent;
    }

    public void setCardCurrent(int cardCurrent) {
        this.cardCurrent = cardCurrent;
    }
}
