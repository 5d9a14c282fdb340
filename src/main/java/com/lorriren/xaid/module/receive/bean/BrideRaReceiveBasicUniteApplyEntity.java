/*
 * Bundles the four string values ctid, szsfId, bsn and randomNum for one request, each readable
 * and writable through a public field or its plain accessor.
 */
package com.lorriren.xaid.module.receive.bean;

import java.io.Serializable;

public class BrideRaReceiveBasicUniteApplyEntity implements Serializable {
    /**
     * 用户数字身份数据
     * */
    public String ctid;
    /**
     * 用户持续身份识别码
     * */
    public String szsfId;
    /**
     * Stored and returned unchanged, like the other three fields; no format is checked.
     */
    public String bsn;
    /**
     * 随机码
     * */
    public String randomNum;

    public String getBsn() {
        return bsn;
    }

    public String getCtid() {
        return ctid;
    }

    public String getRandomNum() {
        return randomNum;
    }

    public String getSzsfId() {
        return szsfId;
    }

    public void setBsn(String bsn) {
        this.bsn = bsn;
    }

    public void setCtid(String ctid) {
        this.ctid = ctid;
    }

    public void setRandomNum(String randomNum) {
        this.randomNum = randomNum;
    }

    public void setSzsfId(String szsfId) {
        this.szsfId = szsfId;
    }
}
