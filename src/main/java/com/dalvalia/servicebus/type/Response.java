/*
 * Builds the result sent back. success leaves code at 0 and message null, and sets data. error
 * sets code and message and leaves data null. The class has no getters.
 */
package com.dalvalia.servicebus.type;

/**
 * 服务总线返回给JS的结果，code为0表示成功
 */
public class Response<T> {
    private int code;
    private String message;
    private T data;

    public static <T> Response<T> success(T data) {
        Response<T> response = new Response<>();
        response.data = data;
        return response;
    }

    public static Response<?> error(int code, String message) {
        Response<Object> response = new Response<>();
        response.code = code;
        response.message = message;
        return response;
    }
}
