/*
 * Holds one person's details: szsfId, face image, name, an int certificate type and the
 * certificate number, each a public field with a direct getter and setter.
 */
package com.lorriren.xaid.module.receive.bean;

import java.io.Serializable;

public class BrideRaReceiveQuickDetailsEntity implements Serializable {
    /**
     * 持续身份识别码
     * */
    public String szsfId;
    /**
     * 用户头像
     * */
    public String userFaceImg;
    /**
     * 用户姓名
     * */
    public String userName;
    /**
     * 证件类型
     * */
    public int userCertType;
    /**
     * 证件号码
     * */
    public String userCertNo;

    public String getSzsfId() {
        return szsfId;
    }

    /**
     * The number stays a String, which keeps any leading zeros or letters that a numeric type
     * would lose.
     */
    public String getUserCertNo() {
        return userCertNo;
    }

    /**
     * Returns the stored int code unchanged; an unset type reads as 0, the int default.
     */
    public int getUserCertType() {
        return userCertType;
    }

    public String getUserFaceImg() {
        return userFaceImg;
    }

    public String getUserName() {
        return userName;
    }

    public void setSzsfId(String szsfId) {
        this.szsfId = szsfId;
    }

    public void setUserCertNo(String userCertNo) {
        this.userCertNo = userCertNo;
    }

    public void setUserCertType(int userCertType) {
        this.userCertType = userCertType;
    }

    public void setUserFaceImg(String userFaceImg) {
        this.userFaceImg = userFaceImg;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
