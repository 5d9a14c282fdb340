/*
 * Holds a QR image as a string with its width and round id, all passed through plain accessors.
 */
package com.lorriren.xaid.module.receive.bean;

import java.io.Serializable;

public class BrideRaReceiveQrcodeEntity implements Serializable {
    /**
     * 二维码宽度
     * */
    public String width;
    /**会话流水号
     * */
    public String roundId;
    /**图片流信息
     * */
    public String imgStream;

    public String getImgStream() {
        return imgStream;
    }

    public String getRoundId() {
        return roundId;
    }

    /**
     * Width is text, so a caller needing pixels must parse it, and null comes back if it was never
     * set.
     */
    public String getWidth() {
        return width;
    }

    public void setImgStream(String imgStream) {
        this.imgStream = imgStream;
    }

    public void setRoundId(String roundId) {
        this.roundId = roundId;
    }

    public void setWidth(String width) {
        this.width = width;
    }
}
