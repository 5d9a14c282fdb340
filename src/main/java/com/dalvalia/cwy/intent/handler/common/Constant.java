/*
 * Holds the status codes placed in Response objects: 200 for success and 400 for any failure.
 */
package com.dalvalia.cwy.intent.handler.common;

import java.net.HttpURLConnection;

public class Constant {
    public static int SUCCESS_CODE = HttpURLConnection.HTTP_OK;
    public static int COMMON_FAILURE_CODE = HttpURLConnection.HTTP_BAD_REQUEST;
}
