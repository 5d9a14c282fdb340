/*
 * Holds three strings for a special authorization: whether it is needed, whether it is shown and
 * the text to show, each set and read directly.
 */
package com.lorriren.xaid.module.receive.bean;

import java.io.Serializable;

public class BrideRaSpecialAuthEntity implements Serializable {
    /**
     * isSpecialAuth：    是否需要特殊授权
     * */
    public String isSpecialAuth;
    /**
     * isSpecialShow：    是否需要显示
     * */
    public String isSpecialShow;
    /**
     *  showSpecialContent：特殊授权显示内容
     * */
    public String showSpecialContent;

    /**
     * The flag is text, not boolean, so callers compare strings and must expect null when it was
     * never set.
     */
    public String getIsSpecialAuth() {
        return isSpecialAuth;
    }

    public String getIsSpecialShow() {
        return isSpecialShow;
    }

    public String getShowSpecialContent() {
        return showSpecialContent;
    }

    public void setIsSpecialAuth(String isSpecialAuth) {
        this.isSpecialAuth = isSpecialAuth;
    }

    public void setIsSpecialShow(String isSpecialShow) {
        this.isSpecialShow = isSpecialShow;
    }

    public void setShowSpecialContent(String showSpecialContent) {
        this.showSpecialContent = showSpecialContent;
    }
}
