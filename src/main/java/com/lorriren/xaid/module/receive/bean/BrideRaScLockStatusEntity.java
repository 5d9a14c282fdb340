/*
 * Holds a pay status and a lock status as two strings, read and written through public fields or
 * plain accessors.
 */
package com.lorriren.xaid.module.receive.bean;

import java.io.Serializable;

public class BrideRaScLockStatusEntity implements Serializable {
    /**
     * payStatus:缴费状态
     * */
    public String payStatus;
    /**
     * lockStatus:锁定状态
     * */
    public String lockStatus;

    /**
     * Returns null when never set, so callers must check before comparing.
     */
    public String getLockStatus() {
        return lockStatus;
    }

    public String getPayStatus() {
        return payStatus;
    }

    public void setLockStatus(String lockStatus) {
        this.lockStatus = lockStatus;
    }

    public void setPayStatus(String payStatus) {
        this.payStatus = payStatus;
    }
}
