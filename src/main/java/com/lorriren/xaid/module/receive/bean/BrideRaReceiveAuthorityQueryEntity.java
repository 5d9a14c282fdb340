/*
 * Describes one service entry with a code, display name, enabled flag and icon link, all stored as
 * strings with pass-through getters and setters.
 */
package com.lorriren.xaid.module.receive.bean;

import java.io.Serializable;

public class BrideRaReceiveAuthorityQueryEntity implements Serializable {
    /**
     * 服务编码
     * */
    public String functionCode;
    /**
     * 服务名称
     * */
    public String functionName;
    /**是否启用
     * */
    public String enable;
    /**
     * 图标链接
     * */
    public String iconImg;

    /**
     * The enabled flag is text, not boolean, so callers compare its string value; a never-set flag
     * reads as null.
     */
    public String getEnable() {
        return enable;
    }

    public String getFunctionCode() {
        return functionCode;
    }

    public String getFunctionName() {
        return functionName;
    }

    public String getIconImg() {
        return iconImg;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }

    public void setFunctionCode(String functionCode) {
        this.functionCode = functionCode;
    }

    public void setFunctionName(String functionName) {
        this.functionName = functionName;
    }

    public void setIconImg(String iconImg) {
        this.iconImg = iconImg;
    }
}
