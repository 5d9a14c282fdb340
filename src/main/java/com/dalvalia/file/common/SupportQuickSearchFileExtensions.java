/*
 * Maps each file extension that can be searched quickly to its MIME type. The extension is stored
 * in lower case without a dot. There are eight constants, covering Word, Excel, PowerPoint, PDF
 * and plain text, and both values are read through getters.
 */
package com.dalvalia.file.common;

/**
 * 描述：. 支持快速查询的文件扩展名及其mimeType（常量名为大写扩展名）
 */
public enum SupportQuickSearchFileExtensions {
    DOC("doc", "application/msword"),

    DOCX("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"),

    XLS("xls", "application/vnd.ms-excel"),

    XLSX("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"),

    PPT("ppt", "application/vnd.ms-powerpoint"),

    PPTX("pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation"),

    PDF("pdf", "application/pdf"),

    TXT("txt", "text/plain");

    private final String type;
    private final String mime;

    SupportQuickSearchFileExtensions(String type, String mime) {
        this.type = type;
        this.mime = mime;
    }

    public String getType() {
        return type;
    }

    public String getMime() {
        return mime;
    }
}
