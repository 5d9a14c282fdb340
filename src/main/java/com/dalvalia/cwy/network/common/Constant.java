/*
 * Holds the status codes for the network module: 200 for success and 400 as the rejection code.
 */
package com.dalvalia.cwy.network.common;

import java.net.HttpURLConnection;

public class Constant {
    public static int SUCCESS_CODE = HttpURLConnection.HTTP_OK;

    public static int COMMON_FAILURE_CODE = HttpURLConnection.HTTP_BAD_REQUEST;
}
