/*
 * Wraps the wallet's bound cards: an exist string next to a list of BankInfo entries, each a flat
 * set of twelve string fields. Both classes are Serializable holders whose public fields each have
 * a getter and a setter.
 */
package com.lorriren.xaid.module.receive.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Bound bank cards of the wallet.
 */
public class BrideRaBankListEntity implements Serializable {
    /**
     * exist is text, not a boolean, so a check of it compares strings.
     */
    public String exist;
    /**
     * Stays null until set, so code that iterates it needs a null check first.
     */
    public List<BankInfo> list;

    public String getExist() {
        return exist;
    }

    public List<BankInfo> getList() {
        return list;
    }

    public void setExist(String exist) {
        this.exist = exist;
    }

    public void setList(List<BankInfo> list) {
        this.list = list;
    }

    /**
     * One bound bank card.
     */
    public static class BankInfo implements Serializable {
        /**
         * All twelve card fields are Strings, even isAble and bindStatus, so tests of them compare
         * text rather than booleans or numbers; with no serialVersionUID, the serialized form is
         * tied to this exact field set.
         */
        public String bankCard;
        public String bankName;
        public String bankNo;
        public String cardId;
        public String cardType;
        public String isAble;
        /**
         * bankCardTail and enBankCard are stored beside bankCard as separate values; nothing here
         * derives one from another.
         */
        public String bankCardTail;
        /**
         * bankIconUn and bankIcon are two independent icon strings; the class chooses neither.
         */
        public String bankIconUn;
        public String bankIcon;
        public String enBankCard;
        public String serialNo;
        public String bindStatus;

        public String getBankCard() {
            return bankCard;
        }

        public String getBankName() {
            return bankName;
        }

        public String getBankNo() {
            return bankNo;
        }

        public String getCardId() {
            return cardId;
        }

        public String getCardType() {
            return cardType;
        }

        public String getIsAble() {
            return isAble;
        }

        public String getBankCardTail() {
            return bankCardTail;
        }

        public String getBankIconUn() {
            return bankIconUn;
        }

        public String getBankIcon() {
            return bankIcon;
        }

        public String getEnBankCard() {
            return enBankCard;
        }

        public String getSerialNo() {
            return serialNo;
        }

        public String getBindStatus() {
            return bindStatus;
        }

        public void setBankCard(String bankCard) {
            this.bankCard = bankCard;
        }

        public void setBankName(String bankName) {
            this.bankName = bankName;
        }

        public void setBankNo(String bankNo) {
            this.bankNo = bankNo;
        }

        public void setCardId(String cardId) {
            this.cardId = cardId;
        }

        public void setCardType(String cardType) {
            this.cardType = cardType;
        }

        public void setIsAble(String isAble) {
            this.isAble = isAble;
        }

        public void setBankCardTail(String bankCardTail) {
            this.bankCardTail = bankCardTail;
        }

        public void setBankIconUn(String bankIconUn) {
            this.bankIconUn = bankIconUn;
        }

        public void setBankIcon(String bankIcon) {
            this.bankIcon = bankIcon;
        }

        public void setEnBankCard(String enBankCard) {
            this.enBankCard = enBankCard;
        }

        public void setSerialNo(String serialNo) {
            this.serialNo = serialNo;
        }

        public void setBindStatus(String bindStatus) {
            this.bindStatus = bindStatus;
        }
    }
}
