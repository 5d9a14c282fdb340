/*
 * Holds a traffic query result: a list of trip records, a list of payment orders and a total
 * count. Each one is a public field with a matching getter and setter, and the nested beans follow
 * the same pattern. The class keeps no link between total and the list sizes, and all times,
 * amounts and status codes are kept as plain Strings.
 */
package com.lorriren.xaid.module.receive.bean;

import java.io.Serializable;
import java.util.List;

public class BrideRaTrafficRecordListEntity implements Serializable {

    /**
     * The trip records; this is null until set, and the class never creates an empty list itself.
     */
    public List<DigitalTrafficRecordBean> list;

    public List<DigitalTrafficOrderBean> orderList;

    /**
     * Stored as given; nothing compares it with list.size() or orderList.size(), so it may count
     * more records than one page holds.
     */
    public int total;

    public List<DigitalTrafficRecordBean> getList() {
        return list;
    }

    public List<DigitalTrafficOrderBean> getOrderList() {
        return orderList;
    }

    public int getTotal() {
        return total;
    }

    public void setList(List<DigitalTrafficRecordBean> list) {
        this.list = list;
    }

    public void setOrderList(List<DigitalTrafficOrderBean> orderList) {
        this.orderList = orderList;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    /**
     * A single trip entry that pairs a payment with its travel time.
     */
    public static class DigitalTrafficRecordBean implements Serializable {

        public String orderId;// 订单流水号
        public String goodsName;// 商户名称
        /**
         * Both times are text in the pattern shown, so sorting or comparing them needs parsing.
         * String order only matches time order while every value keeps that exact zero-padded
         * pattern.
         */
        public String payTime;//支付时间yyyy-MM-dd HH:mm:ss
        public String traTime;//行程时间yyyy-MM-dd HH:mm:ss

        public String getGoodsName() {
            return goodsName;
        }

        public String getOrderId() {
            return orderId;
        }

        public String getPayTime() {
            return payTime;
        }

        public String getTraTime() {
            return traTime;
        }

        public void setGoodsName(String goodsName) {
            this.goodsName = goodsName;
        }

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }

        public void setPayTime(String payTime) {
            this.payTime = payTime;
        }

        public void setTraTime(String traTime) {
            this.traTime = traTime;
        }
    }


    /**
     * A payment order whose amount, merchant ids, goods name, partnerOrderId and controType share
     * names with the order fields in ThirdInfo.PayInfo.
     */
    public static class DigitalTrafficOrderBean implements Serializable {
        /**
         * Kept as a String, so arithmetic needs parsing, and the class applies no numeric or
         * currency check.
         */
        public String amount;//金额
        public String chanelType;//渠道类型
        public String controType;
        public String decpMerId;
        public String goodsName;//商品名称
        public String merId;// 商户号
        public String merName;//商户名称
        public String partnerOrderId;
        public String payTime;//支付时间yyyy-MM-dd HH:mm:ss
        public String payType;//渠道类型C 支付宝 E 数币
        /**
         * Compared as text, so "1" and 1 are not interchangeable and any other value passes
         * through unchanged.
         */
        public String status;//状态 0 为未支付 1 已支付

        public String getAmount() {
            return amount;
        }

        public String getChanelType() {
            return chanelType;
        }

        public String getControType() {
            return controType;
        }

        public String getDecpMerId() {
            return decpMerId;
        }

        public String getGoodsName() {
            return goodsName;
        }

        public String getMerId() {
            return merId;
        }

        public String getMerName() {
            return merName;
        }

        public String getPartnerOrderId() {
            return partnerOrderId;
        }

        public String getPayTime() {
            return payTime;
        }

        public String getPayType() {
            return payType;
        }

        public String getStatus() {
            return status;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public void setChanelType(String chanelType) {
            this.chanelType = chanelType;
        }

        public void setControType(String controType) {
            this.controType = controType;
        }

        public void setDecpMerId(String decpMerId) {
            this.decpMerId = decpMerId;
        }

        public void setGoodsName(String goodsName) {
            this.goodsName = goodsName;
        }

        public void setMerId(String merId) {
            this.merId = merId;
        }

        public void setMerName(String merName) {
            this.merName = merName;
        }

        public void setPartnerOrderId(String partnerOrderId) {
            this.partnerOrderId = partnerOrderId;
        }

        public void setPayTime(String payTime) {
            this.payTime = payTime;
        }

        public void setPayType(String payType) {
            this.payType = payType;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }

}
