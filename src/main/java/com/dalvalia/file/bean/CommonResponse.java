/*
 * Pairs a status code with one string payload. The two factories take the success code or the
 * common failure code from Constant. The constructor is package-private, so code in other packages
 * must use the factories.
 */
package com.dalvalia.file.bean;

import com.dalvalia.file.common.Constant;

/**
 * 通用返回：code 与 data（成功时为结果，失败时为提示信息）
 */
public class CommonResponse {
    int code;
    String data;

    CommonResponse(int code, String data) {
        this.code = code;
        this.data = data;
    }

    public static CommonResponse success(String data) {
        return new CommonResponse(Constant.SUCCESS_CODE, data);
    }

    public static CommonResponse fail(String msg) {
        return new CommonResponse(Constant.COMMON_FAILURE_CODE, msg);
    }
}
