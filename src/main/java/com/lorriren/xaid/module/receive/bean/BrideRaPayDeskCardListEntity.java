/*
 * Wraps the pay desk's card list: the outer class holds only a list of PayDeskCardInfo, and each
 * entry is a flat set of fourteen String fields with a public field, getter and setter apiece.
 * Both classes are Serializable and neither declares a serialVersionUID, so any change to their
 * fields breaks copies serialized before it.
 */
package com.lorriren.xaid.module.receive.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Cards offered at the pay desk.
 */
public class BrideRaPayDeskCardListEntity implements Serializable {
    /**
     * Null until set; nothing here filters or orders the cards.
     */
    public List<PayDeskCardInfo> list;

    public List<PayDeskCardInfo> getList() {
        return list;
    }

    public void setList(List<PayDeskCardInfo> list) {
        this.list = list;
    }

    /**
     * One card at the pay desk.
     */
    public static class PayDeskCardInfo implements Serializable {
        /**
         * isEwallet, openStatus, isPay, bindStatus and isDecpOpen are Strings, not booleans, so
         * any check of them is a string comparison such as equals against the expected text.
         */
        public String isEwallet;
        public String openStatus;
        public String isPay;
        /**
         * balance is text, and arithmetic on it needs parsing first, e.g. new BigDecimal(balance);
         * a null or non-numeric value fails there, not here.
         */
        public String balance;
        /**
         * bankCard, bankCardTail and enBankCard are three separately stored values; none is
         * computed from another in this class.
         */
        public String bankCard;
        public String bankName;
        public String cardId;
        public String cardType;
        public String bankCardTail;
        public String bankIcon;
        public String enBankCard;
        public String signNo;
        public String bindStatus;
        public String isDecpOpen;

        public String getIsEwallet() {
            return isEwallet;
        }

        public String getOpenStatus() {
            return openStatus;
        }

        public String getIsPay() {
            return isPay;
        }

        public String getBalance() {
            return balance;
        }

        public String getBankCard() {
            return bankCard;
        }

        public String getBankName() {
            return bankName;
        }

        public String getCardId() {
            return cardId;
        }

        public String getCardType() {
            return cardType;
        }

        public String getBankCardTail() {
            return bankCardTail;
        }

        public String getBankIcon() {
            return bankIcon;
        }

        public String getEnBankCard() {
            return enBankCard;
        }

        public String getSignNo() {
            return signNo;
        }

        public String getBindStatus() {
            return bindStatus;
        }

        public String getIsDecpOpen() {
            return isDecpOpen;
        }

        public void setIsEwallet(String isEwallet) {
            this.isEwallet = isEwallet;
        }

        public void setOpenStatus(String openStatus) {
            this.openStatus = openStatus;
        }

        public void setIsPay(String isPay) {
            this.isPay = isPay;
        }

        public void setBalance(String balance) {
            this.balance = balance;
        }

        public void setBankCard(String bankCard) {
            this.bankCard = bankCard;
        }

        public void setBankName(String bankName) {
            this.bankName = bankName;
        }

        public void setCardId(String cardId) {
            this.cardId = cardId;
        }

        public void setCardType(String cardType) {
            this.cardType = cardType;
        }

        public void setBankCardTail(String bankCardTail) {
            this.bankCardTail = bankCardTail;
        }

        public void setBankIcon(String bankIcon) {
            this.bankIcon = bankIcon;
        }

        public void setEnBankCard(String enBankCard) {
            this.enBankCard = enBankCard;
        }

        public void setSignNo(String signNo) {
            this.signNo = signNo;
        }

        public void setBindStatus(String bindStatus) {
            this.bindStatus = bindStatus;
        }

        public void setIsDecpOpen(String isDecpOpen) {
            this.isDecpOpen = isDecpOpen;
        }
    }
}
