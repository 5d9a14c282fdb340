/*
 * Carries one QR-code payment order result as flat public String fields, each mirrored by a getter
 * and setter that read or write the field directly with no checks or conversion. Because the
 * fields are public, code may bypass the accessors, and both routes share the same state. Every
 * value, including amounts, counts and times, stays text, so parsing and format rules belong to
 * whoever reads it, and an unset field reads as null.
 */
package com.lorriren.xaid.module.receive.bean;

import java.io.Serializable;

public class BrideRaPayQrcodeOrderResultEntity implements Serializable {
    /**
     * Kept exactly as set, like every field here; this class gives its content no meaning.
     */
    public String decpMerId;
    public String authAppId;
    /**商户ID*/
    public String merId;
    /**商品名称*/
    public String goodsName;
    /**付款金额*/
    public String amount;
    /**规则ID集合
     * 以英文逗号分隔
     * */
    public String ruleIds;
    /**
     * isCheckAll and rememberMe carry the same names as in BrideRaPcCheckQrcodeEntity.
     * Here they are stored as text and their values are not checked.
     */
    public String isCheckAll;
    /**商品ID*/
    public String goodsId;
    public String rememberMe;
    public String accessType;
    /**商品数量*/
    public String goodsNum;
    /**订单ID*/
    public String orderId;
    /**商户名称*/
    public String merName;

    /**业务类型*/
    public String bizType;
    /**支付成功时间*/
    public String successTime;
    /**总金额*/
    public String totalAmt;
    /**商品描述*/
    public String goodsDesc;

    public String getAccessType() {
        return accessType;
    }

    /**
     * Returns the amount text unparsed, so a value such as "12.50" must be converted by the
     * caller; amount and totalAmt are separate fields and nothing here relates them.
     */
    public String getAmount() {
        return amount;
    }

    public String getAuthAppId() {
        return authAppId;
    }

    public String getBizType() {
        return bizType;
    }

    public String getDecpMerId() {
        return decpMerId;
    }

    public String getGoodsDesc() {
        return goodsDesc;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getGoodsNum() {
        return goodsNum;
    }

    public String getIsCheckAll() {
        return isCheckAll;
    }

    public String getMerId() {
        return merId;
    }

    public String getMerName() {
        return merName;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getRememberMe() {
        return rememberMe;
    }

    /**
     * No splitting or trimming happens here, so a caller splitting "3,7" on the comma gets "3" and
     * "7", and a null field must be checked first.
     */
    public String getRuleIds() {
        return ruleIds;
    }

    /**
     * Returns the time as stored text; no format is enforced, so comparing or parsing it depends
     * on the format it was given in.
     */
    public String getSuccessTime() {
        return successTime;
    }

    public String getTotalAmt() {
        return totalAmt;
    }

    public void setAccessType(String accessType) {
        this.accessType = accessType;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setAuthAppId(String authAppId) {
        this.authAppId = authAppId;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    public void setDecpMerId(String decpMerId) {
        this.decpMerId = decpMerId;
    }

    public void setGoodsDesc(String goodsDesc) {
        this.goodsDesc = goodsDesc;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public void setGoodsNum(String goodsNum) {
        this.goodsNum = goodsNum;
    }

    public void setIsCheckAll(String isCheckAll) {
        this.isCheckAll = isCheckAll;
    }

    public void setMerId(String merId) {
        this.merId = merId;
    }

    public void setMerName(String merName) {
        this.merName = merName;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setRememberMe(String rememberMe) {
        this.rememberMe = rememberMe;
    }

    public void setRuleIds(String ruleIds) {
        this.ruleIds = ruleIds;
    }

    public void setSuccessTime(String successTime) {
        this.successTime = successTime;
    }

    public void setTotalAmt(String totalAmt) {
        this.totalAmt = totalAmt;
    }
}
