/*
 * Holds one family member entry: ctid, openId, szsfId, relation, name, two status strings, an int
 * level and a binding status string. Each field is public and also reached through a getter and
 * setter that read or write it directly and check nothing.
 */
package com.lorriren.xaid.module.receive.bean;

import java.io.Serializable;

/**
 * 家人代办实体类
 * */
public class BrideRaReceiveOtherPersonAddEntity implements Serializable {
    /**
     * 用户数字身份数据
     * */
    public String ctid;
    /**
     * openId
     * */
    public String openId;
    /**
     * 用户持续身份识别码
     * */
    public String szsfId;
    /**
     * 关系
     * */
    public String relation;
    /**
     * 用户姓名
     * */
    public String userName;
    /**
     * Bid状态
     * */
    public String szsfBidStatus;
    /**
     * 持续身份识别码状态
     * */
    public String szsfStatus;
    /**
     * 系统认定的用户实名级别
     * */
    public int szsfLevel;
    /**
     * 绑定状态
     * */
    public String status;

    public String getCtid() {
        return ctid;
    }

    public String getOpenId() {
        return openId;
    }

    /**
     * Returns the relation text unchanged; no fixed set of values is enforced, so callers must
     * match whatever strings were set.
     */
    public String getRelation() {
        return relation;
    }

    /**
     * status holds the binding state as a string, while BrideRaReceiveResultEntity keeps
     * bindingStatus as an int. Convert the value when moving it between the two.
     */
    public String getStatus() {
        return status;
    }

    public String getSzsfBidStatus() {
        return szsfBidStatus;
    }

    public String getSzsfId() {
        return szsfId;
    }

    /**
     * Defaults to 0 when never set, the same as in the other entities that carry szsfLevel as an
     * int.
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

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    /**
     * Stores any string, null included; parsing "1" with Integer.parseInt gives 1 for an int
     * field, while null or non-numeric text throws NumberFormatException.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public void setSzsfBidStatus(String szsfBidStatus) {
        this.szsfBidStatus = szsfBidStatus;
    }

    public void setSzsfId(String szsfId) {
        this.szsfId = szsfId;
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
