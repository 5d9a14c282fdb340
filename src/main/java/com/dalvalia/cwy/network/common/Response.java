package com.dalvalia.cwy.network.common;

/**
 * 统一响应实体
 *
 * @param <T> 响应数据模型
 */
public class Response<T> {

    /**
     * The code is 200 or 400 from Constant. Gson serializes the payload or error message held in
     * data.
     */
    Response(int code, T data) {
        this.code = code;
        this.data = data;
    }

    int code;
    T data;

    public static <T> Response<T> success(T data) {
        return new Response<>(Constant.SUCCESS_CODE, data);
    }

    public static Response<String> fail(String data) {
        return new Response<>(Constant.COMMON_FAILURE_CODE, data);
    }

    public static Response<String> fail(Exception exception) {
        // getMessage may return null, so data can be null.
        return new Response<>(Constant.COMMON_FAILURE_CODE, exception.getMessage());
    }
}
