package com.dalvalia.file.common;

/**
 * 描述：. 常量定义
 */

public class Constants {
    /**
     * 其他类型常量
     */
    public static final String ALL_QUERY_EXTENSIONS = "other";
}
