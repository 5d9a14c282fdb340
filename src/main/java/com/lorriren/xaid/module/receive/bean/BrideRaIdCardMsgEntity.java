/*
 * Holds the eight text fields read from one identity card, each a public String with a getter and
 * setter.
 */
package com.lorriren.xaid.module.receive.bean;

import java.io.Serializable;

/**
 * Identity card data read by OCR.
 */
public class BrideRaIdCardMsgEntity implements Serializable {
    /**
     * No serialVersionUID is declared, so the serialized form is tied to this exact field set.
     */
    public String address;
    /**
     * birthday and validityDate are kept as raw Strings, so their format is whatever was set and
     * nothing here parses or checks it.
     */
    public String birthday;
    /**
     * certNo is a String, so leading zeros or a trailing letter survive unchanged.
     */
    public String certNo;
    public String custName;
    public String gender;
    public String nation;
    public String policeOffice;
    public String validityDate;

    public String getAddress() {
        return address;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getCertNo() {
        return certNo;
    }

    public String getCustName() {
        return custName;
    }

    public String getGender() {
        return gender;
    }

    public String getNation() {
        return nation;
    }

    public String getPoliceOffice() {
        return policeOffice;
    }

    public String getValidityDate() {
        return validityDate;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setCertNo(String certNo) {
        this.certNo = certNo;
    }

    public void setCustName(String custName) {
        this.custName = custName;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setNation(String nation) {
        this.nation = nation;
    }

    public void setPoliceOffice(String policeOffice) {
        this.policeOffice = policeOffice;
    }

    public void setValidityDate(String validityDate) {
        this.validityDate = validityDate;
    }
}
