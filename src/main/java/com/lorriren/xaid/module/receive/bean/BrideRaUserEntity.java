/*
 * Carries a user's identity details as public Serializable String fields. These cover name,
 * certificate type and number, phone, an address-choice flag and an enterprise code, plus ID-card
 * data such as both card-face images, issuing authority and expiry. The class has no logic, and
 * even the birth date and the address flag are text.
 */
package com.lorriren.xaid.module.receive.bean;

import java.io.Serializable;

public class BrideRaUserEntity implements Serializable {

    /**
     * 用户姓名
     */
    public String userName;


    /**
     * 证件类型
     */
    public String userCertType;
    /**
     * 证件号
     */
    public String cerNo;
    /**
     * 手机号
     */
    public String mobilePhone;


    /**
     * 是否需要选择地址
     */
    public String isChooseAddress;


    /**
     * 企业代码，会对应具体企业名称
     */
    public String starUserCertNo;


    public String birthDate;//出生日期

    public String gender;//	性别

    public String nationality;//	国籍

    public String nation;//	民族

    public String certificateAuthority;//	签发机关

    public String idcardNationalEmblem;// 身份证国徽面

    public String idcardPortraitFace;//身份证照片面

    public String expiryDate;//身份证有效期

    public String permanentAddress;//身份证地址


}
