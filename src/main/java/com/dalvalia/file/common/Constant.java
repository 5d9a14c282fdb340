/*
 * Status codes for Response: 200 on success, 400 on failure.
 */
package com.dalvalia.file.common;

public class Constant {
    public static int COMMON_FAILURE_CODE = 400;
    public static int SUCCESS_CODE = 200;
}
