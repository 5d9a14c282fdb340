/*
 * Gson target for a pass-through push payload, of which only the launchURL field is read.
 */
package com.dalvalia.getui.embed.bo;

/**
 * 个推透传消息BO
 */
public class GTTransmitMessageBO {
    /**
     * 消息点击跳转URL
     */
    String launchURL;

    public String getLaunchURL() {
        return launchURL;
    }

    public void setLaunchURL(String launchURL) {
        this.launchURL = launchURL;
    }
}
