/*
 * Holds the id, name and icon strings of one authorised app, each a public field with a getter and
 * setter; all stay null until set.
 */
package com.lorriren.xaid.module.receive.bean;

import java.io.Serializable;

/**
 * One app the user has authorised.
 */
public class BrideRaAuthAppEntity implements Serializable {
    public String appId;
    public String appName;
    public String appIcon;

    public String getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppIcon() {
        return appIcon;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppIcon(String appIcon) {
        this.appIcon = appIcon;
    }
}
