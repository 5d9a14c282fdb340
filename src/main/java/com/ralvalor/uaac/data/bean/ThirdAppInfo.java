/*
 * Serializable bean describing the calling third-party app. Every field starts null and is read
 * and written only through its getter and setter, so a receiver must treat any unset field as
 * null. Because it implements Serializable, it can travel as an Intent or Bundle extra.
 */
package com.ralvalor.uaac.data.bean;

import java.io.Serializable;

/**
 * 第三方应用信息，随登录请求交给UA客户端
 */
public class ThirdAppInfo implements Serializable {
    private String messageId;
    private String packageName;
    private String appId;
    private String orgId;
    private String networkAreaCode;
    private String version;

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getNetworkAreaCode() {
        return networkAreaCode;
    }

    public void setNetworkAreaCode(String networkAreaCode) {
        this.networkAreaCode = networkAreaCode;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
