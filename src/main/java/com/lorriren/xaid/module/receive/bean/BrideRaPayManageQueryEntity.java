/*
 * Serializable holder for one payment card's display data: the card's tail, the bank's icon and
 * name, the card type and two flags. Every field is a String with a plain getter and setter and no
 * checks, so null or any text passes through unchanged.
 */
package com.lorriren.xaid.module.receive.bean;

import java.io.Serializable;

/**
 * Default payment card of the user.
 */
public class BrideRaPayManageQueryEntity implements Serializable {
    public String bankCardTail;
    public String bankIcon;
    public String bankName;
    public String cardType;
    /**
     * Both flags are kept as text, not booleans, and nothing here checks which values they hold.
     */
    public String hasPayment;
    public String isEwallet;

    public String getBankCardTail() {
        return bankCardTail;
    }

    public String getBankIcon() {
        return bankIcon;
    }

    public String getBankName() {
        return bankName;
    }

    public String getCardType() {
        return cardType;
    }

    public String getHasPayment() {
        return hasPayment;
    }

    public String getIsEwallet() {
        return isEwallet;
    }

    public void setBankCardTail(String bankCardTail) {
        this.bankCardTail = bankCardTail;
    }

    public void setBankIcon(String bankIcon) {
        this.bankIcon = bankIcon;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public void setHasPayment(String hasPayment) {
        this.hasPayment = hasPayment;
    }

    public void setIsEwallet(String isEwallet) {
        this.isEwallet = isEwallet;
    }
}
