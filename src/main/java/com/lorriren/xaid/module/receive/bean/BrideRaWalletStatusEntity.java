/*
 * Carries a wallet's card-binding state as four Strings with getters and setters: bind progress,
 * the bound card, the card's reserved phone and the signing status. The Javadoc above status also
 * covers the other three fields.
 */
package com.lorriren.xaid.module.receive.bean;

import java.io.Serializable;

public class BrideRaWalletStatusEntity implements Serializable {

    /**
     * 绑定进度
     * status	string	状态

     * '1'：绑卡中
     * '2'：绑卡失败
     * '3'：完成绑卡
     * cardNo	字符串	目前已绑定的卡
     * reservePhone	字符串	银行卡预留手机
     * signStatus	字符串	开通指定账户支付状态
     * '0'：已签约
     * '1'：未签约
     */
    public String status;
    /**
     * Holds a code-free value, unlike status and signStatus, which are compared as text codes.
     */
    public String cardNo;
    public String reservePhone;
    public String signStatus;

    public String getCardNo() {
        return cardNo;
    }

    public String getReservePhone() {
        return reservePhone;
    }

    public String getSignStatus() {
        return signStatus;
    }

    public String getStatus() {
        return status;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public void setReservePhone(String reservePhone) {
        this.reservePhone = reservePhone;
    }

    public void setSignStatus(String signStatus) {
        this.signStatus = signStatus;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
