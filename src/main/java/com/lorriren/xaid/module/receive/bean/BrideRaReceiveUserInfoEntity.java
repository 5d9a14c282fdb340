/*
 * Collects one user's identity data and, in a parallel set of otherPerson fields, the same kind of
 * data for a family member, plus an encrypted string, rule ids and an order id. The user and
 * otherPerson groups are independent fields: setting one never fills or clears the other, and an
 * object may carry either group alone. Every accessor reads or writes its public field directly
 * with no checks, so plain and encrypted forms of a value sit side by side exactly as given.
 */
package com.lorriren.xaid.module.receive.bean;

import java.io.Serializable;

public class BrideRaReceiveUserInfoEntity implements Serializable {
    /**
     * 加密串
     * */
    public String encryptedStr;
    /**
     * 用户数字身份数据
     * */
    public String ctid;
    /**
     * 用户姓名
     * */
    public String userName;
    /**
     * openId
     * */
    public String openId;
    /**
     * 密文证件编号
     * */
    public String enUserCertNo;
    /**
     * 密文证件姓名
     * */
    public String enUserName;
    /**
     * 家人openid
     * */
    public String otherPersonOpenId;
    /**
     * 证件编号
     * */
    public String certNo;
    /**
     * 证件有效期
     * */
    public String validDate;
    /**
     * 规则id，以逗号隔开
     * */
    public String ruleIds;
    /**
     * 家人证件姓名
     * */
    public String otherPersonUserName;
    /**
     * 家人ctid
     * */
    public String otherPersonCtid;
    /**
     * 家人密文证件姓名
     * */
    public String otherPersonEnUserName;
    /**
     * 家人证件编号
     * */
    public String otherPersonCertNo;
    /**
     * 家人证件有效期
     * */
    public String otherPersonValidDate;
    /**
     * 手机号码
     * */
    public String phoneNo;
    /**
     * 家人手机号码
     * */
    public String otherPersonPhoneNo;
    /**
     * 订单id
     * */
    public String orderId;
    /**
     * Bid状态
     * */
    public String szsfBidStatus;
    /**
     * 家人Bid状态
     * */
    public String otherPersonSzsfBidStatus;
    /**
     * 持续身份识别码状态
     * */
    public String szsfStatus;
    /**
     * 家人持续身份识别码状态
     * */
    public String otherPersonSzsfStatus;
    /**
     * 系统认定的用户实名级别
     * */
    public int szsfLevel;
    /**
     * 系统认定的家人实名级别
     * */
    public int otherPersonSzsfLevel;

    public String getCertNo() {
        return certNo;
    }

    /**
     * Returns the user's own ctid; the family member's value lives in otherPersonCtid, so callers
     * must pick the field for the person they mean.
     */
    public String getCtid() {
        return ctid;
    }

    /**
     * The encrypted number is a separate field from certNo; this class never derives one from the
     * other, so each must be set on its own.
     */
    public String getEnUserCertNo() {
        return enUserCertNo;
    }

    public String getEnUserName() {
        return enUserName;
    }

    /**
     * Returned exactly as stored; no decryption happens here.
     */
    public String getEncryptedStr() {
        return encryptedStr;
    }

    public String getOpenId() {
        return openId;
    }

    /**
     * A single order id for the whole object; there is no separate one for the family member.
     */
    public String getOrderId() {
        return orderId;
    }

    public String getOtherPersonCertNo() {
        return otherPersonCertNo;
    }

    public String getOtherPersonCtid() {
        return otherPersonCtid;
    }

    public String getOtherPersonEnUserName() {
        return otherPersonEnUserName;
    }

    public String getOtherPersonOpenId() {
        return otherPersonOpenId;
    }

    public String getOtherPersonPhoneNo() {
        return otherPersonPhoneNo;
    }

    public String getOtherPersonSzsfBidStatus() {
        return otherPersonSzsfBidStatus;
    }

    /**
     * Returns 0 when unset, like szsfLevel; the two levels are separate int fields.
     */
    public int getOtherPersonSzsfLevel() {
        return otherPersonSzsfLevel;
    }

    public String getOtherPersonSzsfStatus() {
        return otherPersonSzsfStatus;
    }

    public String getOtherPersonUserName() {
        return otherPersonUserName;
    }

    public String getOtherPersonValidDate() {
        return otherPersonValidDate;
    }

    /**
     * Kept as text so leading zeros and any prefix survive unchanged.
     */
    public String getPhoneNo() {
        return phoneNo;
    }

    /**
     * Returns the comma-separated ids as one unsplit string; splitting "2,5" on the comma yields
     * "2" and "5".
     */
    public String getRuleIds() {
        return ruleIds;
    }

    public String getSzsfBidStatus() {
        return szsfBidStatus;
    }

    public int getSzsfLevel() {
        return szsfLevel;
    }

    public String getSzsfStatus() {
        return szsfStatus;
    }

    public String getUserName() {
        return userName;
    }

    public String getValidDate() {
        return validDate;
    }

    /**
     * Overwrites the plain number only; enUserCertNo keeps its previous value, so callers updating
     * a certificate must set both.
     */
    public void setCertNo(String certNo) {
        this.certNo = certNo;
    }

    public void setCtid(String ctid) {
        this.ctid = ctid;
    }

    public void setEnUserCertNo(String enUserCertNo) {
        this.enUserCertNo = enUserCertNo;
    }

    public void setEnUserName(String enUserName) {
        this.enUserName = enUserName;
    }

    public void setEncryptedStr(String encryptedStr) {
        this.encryptedStr = encryptedStr;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setOtherPersonCertNo(String otherPersonCertNo) {
        this.otherPersonCertNo = otherPersonCertNo;
    }

    public void setOtherPersonCtid(String otherPersonCtid) {
        this.otherPersonCtid = otherPersonCtid;
    }

    public void setOtherPersonEnUserName(String otherPersonEnUserName) {
        this.otherPersonEnUserName = otherPersonEnUserName;
    }

    /**
     * Sets only the family member's openId; the user's openId field is unaffected.
     */
    public void setOtherPersonOpenId(String otherPersonOpenId) {
        this.otherPersonOpenId = otherPersonOpenId;
    }

    public void setOtherPersonPhoneNo(String otherPersonPhoneNo) {
        this.otherPersonPhoneNo = otherPersonPhoneNo;
    }

    public void setOtherPersonSzsfBidStatus(String otherPersonSzsfBidStatus) {
        this.otherPersonSzsfBidStatus = otherPersonSzsfBidStatus;
    }

    public void setOtherPersonSzsfLevel(int otherPersonSzsfLevel) {
        this.otherPersonSzsfLevel = otherPersonSzsfLevel;
    }

    public void setOtherPersonSzsfStatus(String otherPersonSzsfStatus) {
        this.otherPersonSzsfStatus = otherPersonSzsfStatus;
    }

    public void setOtherPersonUserName(String otherPersonUserName) {
        this.otherPersonUserName = otherPersonUserName;
    }

    public void setOtherPersonValidDate(String otherPersonValidDate) {
        this.otherPersonValidDate = otherPersonValidDate;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public void setRuleIds(String ruleIds) {
        this.ruleIds = ruleIds;
    }

    public void setSzsfBidStatus(String szsfBidStatus) {
        this.szsfBidStatus = szsfBidStatus;
    }

    /**
     * Accepts any int, including negatives; no range is checked.
     */
    public void setSzsfLevel(int szsfLevel) {
        this.szsfLevel = szsfLevel;
    }

    public void setSzsfStatus(String szsfStatus) {
        this.szsfStatus = szsfStatus;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Stores the validity date as text in whatever format is given; nothing compares it with
     * otherPersonValidDate or the current date.
     */
    public void setValidDate(String validDate) {
        this.validDate = validDate;
    }
}
