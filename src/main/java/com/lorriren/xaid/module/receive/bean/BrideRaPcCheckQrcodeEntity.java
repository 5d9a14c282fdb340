/*
 * Holds the outcome of checking a scanned QR code: an int action, string fields for the check
 * flags, rule ids, app identity and authorization flag, and the order details as a parsed JSON
 * object. Getters and setters read and write the public fields directly, so both routes share
 * state and no value is validated.
 */
package com.lorriren.xaid.module.receive.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class BrideRaPcCheckQrcodeEntity implements Serializable {
    /**
     * 检测返回的 action 标识
     * */
    public int action;
    /**
     * 勾选状态
     * */
    public String rememberMe,isCheckAll;
    /**
     * 需要授权的规则
     * */
    public String ruleIds;
    /**
     * 二维码类型
     * */
    public String qrCodeType;
    /**
     * 应用ID
     * */
    public String appId;
    /**
     * 业务流水号
     * */
    public String serialNumber;
    /**
     * 应用名称
     * */
    public String appName;
    /**
     * 订单信息
     * */
    public JSONObject orderInfo;
    /**
     * 是否授权
     * */
    public String isAuth;

    /**
     * Returns 0 when action was never set, since int fields default to zero; that cannot be told
     * apart from an explicit 0.
     */
    public int getAction() {
        return action;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public String getIsAuth() {
        return isAuth;
    }

    public String getIsCheckAll() {
        return isCheckAll;
    }

    /**
     * Returns the same JSONObject instance that was stored, not a copy, so changes the caller
     * makes to it show through this entity.
     */
    public JSONObject getOrderInfo() {
        return orderInfo;
    }

    public String getQrCodeType() {
        return qrCodeType;
    }

    public String getRememberMe() {
        return rememberMe;
    }

    public String getRuleIds() {
        return ruleIds;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setIsAuth(String isAuth) {
        this.isAuth = isAuth;
    }

    public void setIsCheckAll(String isCheckAll) {
        this.isCheckAll = isCheckAll;
    }

    public void setOrderInfo(JSONObject orderInfo) {
        this.orderInfo = orderInfo;
    }

    public void setQrCodeType(String qrCodeType) {
        this.qrCodeType = qrCodeType;
    }

    public void setRememberMe(String rememberMe) {
        this.rememberMe = rememberMe;
    }

    public void setRuleIds(String ruleIds) {
        this.ruleIds = ruleIds;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }
}
