/*
 * Carries the device, person and app ids of one launch-count record, written only through setters.
 */
package com.ralvalor.reckon.model;

/**
 * 应用启动次数
 */
public class AppCountPlus {
    private String deviceId;
    private String personId;
    private String appId;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
