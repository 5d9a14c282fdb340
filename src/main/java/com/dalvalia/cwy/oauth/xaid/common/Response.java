/*
 * Wraps a status code and a payload so both outcomes serialize to one shape; the failure variants
 * always carry error text as the payload.
 */
package com.dalvalia.cwy.oauth.xaid.common;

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
    public static Response<String> fail(String error) {
        return new Response<String>(Constant.COMMON_FAILURE_CODE, error);
    }
    /**
     * The exception's message can be null, in which case the payload is null.
     */
    public static Response<String> fail(Exception exception) {
        return new Response<String>(Constant.COMMON_FAILURE_CODE, exception.getMessage());
    }

}
