/*
 * Holds which person, device and app a run-state report concerns, plus the state itself, each set
 * through its own setter.
 */
package com.ralvalor.reckon.model;

/**
 * 应用运行状态：1启动，2运行中，3停止
 */
public class AppState {
    private String personId;
    private String deviceId;
    private String appId;
    private String appState;

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppState(String appState) {
        this.appState = appState;
    }
}
