/*
 * Holds the three serial numbers tied to sending a wallet SMS code, as bank, SMS and business
 * serials, each with a getter and setter.
 */
package com.lorriren.xaid.module.receive.bean;

import java.io.Serializable;

public class BrideRaWalletSendCodeEntity  implements Serializable {
    public String corpSerno; // 银行流水号
    public String smsSendNo; // 短信流水号
    public String serialNo; // 业务流水号

    public String getCorpSerno() {
        return corpSerno;
    }

    public void setCorpSerno(String corpSerno) {
        this.corpSerno = corpSerno;
    }

    public String getSmsSendNo() {
        return smsSendNo;
    }

    public void setSmsSendNo(String smsSendNo) {
        this.smsSendNo = smsSendNo;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    @Override
    public String toString() {
        // Concatenation prints a null field as the word null inside quotes, e.g. corpSerno='null',
        // so an unset field still looks quoted.
        return "BrideRaWalletSendCodeEntity{" +
                "corpSerno='" + corpSerno + '\'' +
                ", smsSendNo='" + smsSendNo + '\'' +
                ", serialNo='" + serialNo + '\'' +
                '}';
    }
}
