/*
 * Holds a binding result: openId, szsfId and two int values, level and binding status, exposed
 * through public fields and direct accessors.
 */
package com.lorriren.xaid.module.receive.bean;

import java.io.Serializable;

public class BrideRaReceiveResultEntity implements Serializable {
    /**
     * openId
     * */
    public String openId;
    /**
     * 持续身份识别码
     * */
    public String szsfId;
    /**
     * 系统认定的用户实名级别
     * */
    public int szsfLevel;
    /**
     * 绑定状态
     * */
    public int bindingStatus;

    /**
     * Returns 0 if never set, so a default 0 and an explicit status 0 look the same to callers.
     */
    public int getBindingStatus() {
        return bindingStatus;
    }

    public String getOpenId() {
        return openId;
    }

    public String getSzsfId() {
        return szsfId;
    }

    public int getSzsfLevel() {
        return szsfLevel;
    }

    public void setBindingStatus(int bindingStatus) {
        this.bindingStatus = bindingStatus;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setSzsfId(String szsfId) {
        this.szsfId = szsfId;
    }

    public void setSzsfLevel(int szsfLevel) {
        this.szsfLevel = szsfLevel;
    }
}
