/*
 * Carries one order's fifteen String fields, from payer and merchant ids through goods details to
 * order and partner ids, each a public field with a getter and a setter; all stay null until set.
 */
package com.lorriren.xaid.module.receive.bean;

import java.io.Serializable;

/**
 * One payment order as the merchant hands it over.
 */
public class BrideRaPayInfoEntity implements Serializable {
    /**
     * Being Serializable without a serialVersionUID, the class's serialized form changes whenever
     * a field is added or removed.
     */
    public String openId;
    /**
     * amount is text, so a value like "12.50" is kept exactly as given; sums or comparisons need
     * parsing, e.g. new BigDecimal(amount), which fails on null or non-numeric text.
     */
    public String amount;
    /**
     * merId and decpMerId are stored separately; nothing here picks one of them.
     */
    public String merId;
    public String decpMerId;
    public String merName;
    public String goodsId;
    public String goodsName;
    /**
     * goodsNum is a String too, so a count must be parsed before use, e.g. Integer.parseInt("2")
     * gives 2.
     */
    public String goodsNum;
    public String goodsDesc;
    public String bizType;
    public String accessType;
    public String controType;
    /**
     * orderId and partnerOrderId are two independent ids; this class neither links nor checks
     * them.
     */
    public String orderId;
    public String partnerOrderId;
    public String partnerAppId;

    public String getOpenId() {
        return openId;
    }

    public String getAmount() {
        return amount;
    }

    public String getMerId() {
        return merId;
    }

    public String getDecpMerId() {
        return decpMerId;
    }

    public String getMerName() {
        return merName;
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

    public String getGoodsDesc() {
        return goodsDesc;
    }

    public String getBizType() {
        return bizType;
    }

    public String getAccessType() {
        return accessType;
    }

    public String getControType() {
        return controType;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPartnerOrderId() {
        return partnerOrderId;
    }

    public String getPartnerAppId() {
        return partnerAppId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setMerId(String merId) {
        this.merId = merId;
    }

    public void setDecpMerId(String decpMerId) {
        this.decpMerId = decpMerId;
    }

    public void setMerName(String merName) {
        this.merName = merName;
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

    public void setGoodsDesc(String goodsDesc) {
        this.goodsDesc = goodsDesc;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    public void setAccessType(String accessType) {
        this.accessType = accessType;
    }

    public void setControType(String controType) {
        this.controType = controType;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPartnerOrderId(String partnerOrderId) {
        this.partnerOrderId = partnerOrderId;
    }

    public void setPartnerAppId(String partnerAppId) {
        this.partnerAppId = partnerAppId;
    }
}
