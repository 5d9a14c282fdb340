package com.lorriren.xaid.module.receive.bean;

import java.io.Serializable;

/**
 * White-list and registration state of the digital currency wallet.
 */
public class BrideRaCurrencyWhiteListStatusEntity implements Serializable {
    public String isWhiteUser;
    public String isRegister;
    public String maskedWalletId;
    public String decpWalletId;
}
