/*
 * Holds five start strings and a debug flag as public Serializable fields with accessors.
 */
package com.lorriren.xaid.module.receive.bean;

import java.io.Serializable;

/**
 * SDK start parameters handed over by the host app.
 */
public class BrideRaCommonParameterEntity implements Serializable {
    /**
     * No serialVersionUID is declared, so changing the field set breaks reading of copies
     * serialized before the change.
     */
    public String appId;
    public String orgId;
    public String des3Key;
    public String signServerUrl;
    public String verifyServerUrl;
    /**
     * debug has only the getter isDebug, so it is set by assigning the public field and otherwise
     * stays false.
     */
    public boolean debug;

    public String getAppId() {
        return appId;
    }

    public String getOrgId() {
        return orgId;
    }

    public String getDes3Key() {
        return des3Key;
    }

    public String getSignServerUrl() {
        return signServerUrl;
    }

    public String getVerifyServerUrl() {
        return verifyServerUrl;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public void setDes3Key(String des3Key) {
        this.des3Key = des3Key;
    }

    public void setSignServerUrl(String signServerUrl) {
        this.signServerUrl = signServerUrl;
    }

    public void setVerifyServerUrl(String verifyServerUrl) {
        this.verifyServerUrl = verifyServerUrl;
    }
}
