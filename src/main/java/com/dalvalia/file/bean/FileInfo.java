/*
 * Mutable holder for one file's name, size, path, date and type, all kept as strings. The class
 * has setters and no getters, so each field stays null until it is set.
 */
package com.dalvalia.file.bean;

/**
 * 文件信息：名称、大小、路径、日期、类型（字段名即JS收到的键）
 */
public class FileInfo {
    private String filename;
    private String size;
    private String path;
    private String date;
    private String type;

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setType(String type) {
        this.type = type;
    }
}
