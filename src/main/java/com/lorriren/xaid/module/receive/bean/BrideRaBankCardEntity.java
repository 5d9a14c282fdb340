/*
 * Holds the bank and card details of one card as strings plus an ewalletCard boolean, each a
 * public field with accessors.
 */
package com.lorriren.xaid.module.receive.bean;

import java.io.Serializable;

/**
 * Bank card as recognised or looked up by its number.
 */
public class BrideRaBankCardEntity implements Serializable {
    public String bankName;
    public String bankNo;
    /**
     * cardName has a setter but no getter, so it is read through the public field.
     */
    public String cardName;
    public String cardNo;
    public String cardType;
    /**
     * The getter uses the bean form isEwalletCard rather than getEwalletCard, and the flag reads
     * false until set.
     */
    public boolean ewalletCard;

    public String getBankName() {
        return bankName;
    }

    public String getBankNo() {
        return bankNo;
    }

    public String getCardNo() {
        return cardNo;
    }

    public String getCardType() {
        return cardType;
    }

    public boolean isEwalletCard() {
        return ewalletCard;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public void setBankNo(String bankNo) {
        this.bankNo = bankNo;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public void setEwalletCard(boolean ewalletCard) {
        this.ewalletCard = ewalletCard;
    }
}
