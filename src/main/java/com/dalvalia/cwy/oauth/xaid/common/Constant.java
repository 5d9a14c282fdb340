/*
 * Holds the numeric status codes that Response stores for success and failure.
 */
package com.dalvalia.cwy.oauth.xaid.common;

public class Constant {
    //通用响应
    public static int COMMON_FAILURE_CODE = 400;//通用失败
    public static int SUCCESS_CODE = 200;//成功
}
