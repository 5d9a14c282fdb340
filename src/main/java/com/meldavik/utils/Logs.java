/*
 * Static facade over LogUtils2 that gives each level a short name; the one-argument d uses the
 * fixed MeldaVik tag.
 */
package com.meldavik.utils;

import app.logging.LogUtils2;

/**
 * The SDK's log calls, passed on to LogUtils2, whose switch governs them.
 */
public class Logs {
    private static final String TAG = "MeldaVik";

    public static void i(String tag, String msg) {
        LogUtils2.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        LogUtils2.d(tag, msg);
    }

    public static void d(String msg) {
        LogUtils2.d(TAG, msg);
    }

    public static void w(String tag, String msg) {
        LogUtils2.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        LogUtils2.e(tag, msg);
    }

    public static void e(String tag, Throwable t) {
        // Without a message, the throwable's text is used; String.valueOf yields "null" for a null
        // throwable.
        LogUtils2.e(tag, String.valueOf(t), t);
    }

    public static void e(String tag, String msg, Throwable t) {
        LogUtils2.e(tag, msg, t);
    }
}
