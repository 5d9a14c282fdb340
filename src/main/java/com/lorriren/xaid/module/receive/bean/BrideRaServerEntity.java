/*
 * Pairs a server name with an int icon value, both public and reachable through plain accessors.
 */
package com.lorriren.xaid.module.receive.bean;

import java.io.Serializable;

public class BrideRaServerEntity implements Serializable {
    /**
     * 应用Icon
     * */
    public int serverIcon;
    /**
     * 应用名称
     * */
    public String serverName;

    /**
     * An unset icon reads as 0, the int default.
     */
    public int getServerIcon() {
        return serverIcon;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerIcon(int serverIcon) {
        this.serverIcon = serverIcon;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }
}
