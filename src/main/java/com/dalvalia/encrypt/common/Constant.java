/*
 * Shared integer status codes: 200 for success and 400 for a general failure.
 */
package com.dalvalia.encrypt.common;

public class Constant {

    public static int SUCCESS_CODE = 200;

    public static int COMMON_FAILURE_CODE = 400;
}
