/*
 * Records one user's identity status: ctid, user name, two status strings and an int level, each
 * exposed both as a public field and through a direct getter and setter.
 */
package com.lorriren.xaid.module.receive.bean;

import java.io.Serializable;

public class BrideRaReceiveBidStatusEntity implements Serializable {
    /**
     * 用户数字身份数据
     * */
    public String ctid;
    /**
     * 用户姓名
     * */
    public String userName;
    /**
     * 持续身份识别码状态
     * */
    public String szsfStatus;
    /**
     * Bid状态
     * */
    public String szsfBidStatus;
    /**
     * 系统认定的用户实名级别
     * */
    public int szsfLevel;

    public String getCtid() {
        return ctid;
    }

    public String getSzsfBidStatus() {
        return szsfBidStatus;
    }

    /**
     * Returns 0 for a never-set level because int fields default to zero, so an unset level cannot
     * be told apart from an explicit 0.
     */
    public int getSzsfLevel() {
        return szsfLevel;
    }

    public String getSzsfStatus() {
        return szsfStatus;
    }

    public String getUserName() {
        return userName;
    }

    public void setCtid(String ctid) {
        this.ctid = ctid;
    }

    public void setSzsfBidStatus(String szsfBidStatus) {
        this.szsfBidStatus = szsfBidStatus;
    }

    public void setSzsfLevel(int szsfLevel) {
        this.szsfLevel = szsfLevel;
    }

    public void setSzsfStatus(String szsfStatus) {
        this.szsfStatus = szsfStatus;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
