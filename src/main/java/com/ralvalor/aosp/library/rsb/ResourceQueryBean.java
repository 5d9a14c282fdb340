/*
 * Top-level resource query body: a free-text message id and version string wrapping one
 * ParameterBean, which holds the data object, conditions and paging.
 */
package com.ralvalor.aosp.library.rsb;

/**
 * 资源查询请求体
 */
public class ResourceQueryBean {
    private String messageId;
    private String version;
    private ParameterBean parameter;

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public ParameterBean getParameter() {
        return parameter;
    }

    public void setParameter(ParameterBean parameter) {
        this.parameter = parameter;
    }
}
