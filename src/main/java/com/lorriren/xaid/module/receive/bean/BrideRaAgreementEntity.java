/*
 * Serializable holder of six agreement link strings, each reachable as a public field and through
 * its getter and setter; unset fields stay null.
 */
package com.lorriren.xaid.module.receive.bean;

import java.io.Serializable;

/**
 * Links of the agreements shown to the user.
 */
public class BrideRaAgreementEntity implements Serializable {
    /**
     * No serialVersionUID is declared, so Java serialization derives one from the class shape, and
     * adding or removing a field makes older serialized copies unreadable.
     */
    public String authData;
    public String help;
    public String pay;
    public String traffic;
    public String user;
    public String wallet;

    public String getAuthData() {
        return authData;
    }

    public String getHelp() {
        return help;
    }

    public String getPay() {
        return pay;
    }

    public String getTraffic() {
        return traffic;
    }

    public String getUser() {
        return user;
    }

    public String getWallet() {
        return wallet;
    }

    public void setAuthData(String authData) {
        this.authData = authData;
    }

    public void setHelp(String help) {
        this.help = help;
    }

    public void setPay(String pay) {
        this.pay = pay;
    }

    public void setTraffic(String traffic) {
        this.traffic = traffic;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setWallet(String wallet) {
        this.wallet = wallet;
    }
}
