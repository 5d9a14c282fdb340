/*
 * Pairs a status code from Constant with a payload. Both fail overloads put a message string in
 * data; fail(Exception) copies getMessage, which may be null.
 */
package com.dalvalia.file.common;

/**
 * 描述：. 返回的内容
 */

public class Response<T> {
    int code;
    T data;

    Response(int code, T data) {
        this.code = code;
        this.data = data;
    }

    public static <T> Response<T> success(T data) {
        return new Response<T>(Constant.SUCCESS_CODE, data);
    }

    public static Response<String> fail(String msg) {
        return new Response<String>(Constant.COMMON_FAILURE_CODE, msg);
    }

    public static Response<String> fail(Exception e) {
        return new Response<String>(Constant.COMMON_FAILURE_CODE, e.getMessage());
    }
}
