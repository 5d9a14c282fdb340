package com.meldavik.utils;

import app.log.impl.Log2;

/**
 * The SDK's log calls, passed on to the app's logger.
 */
public class Logs {
    private static final String TAG = "MeldaVik";

    public static void i(String tag, String msg) {
        Log2.info(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log2.debug(tag, msg);
    }

    public static void d(String msg) {
        Log2.debug(TAG, msg);
    }

    public static void w(String tag, String msg) {
        Log2.info(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log2.error(tag, msg, null);
    }

    public static void e(String tag, Throwable t) {
        Log2.error(tag, String.valueOf(t), t);
    }

    public static void e(String tag, String msg, Throwable t) {
        Log2.error(tag, msg, t);
    }
}
