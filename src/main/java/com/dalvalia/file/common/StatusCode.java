/*
 * Has only one constant, SUCCESS, whose getCode returns 200.
 */
package com.dalvalia.file.common;

/**
 * 描述：. 查询结果状态码
 */
public enum StatusCode {
    SUCCESS(200);

    private final int code;

    StatusCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
