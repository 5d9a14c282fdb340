package com.meldavik.http.okhttp.utils;

import app.logging.LogUtils2;

/** The HTTP layer's debug log, passed on to LogUtils2: setIsLog sets LogUtils2's one switch. */
public class LogUtils {

    public static void setIsLog(boolean log) {
        LogUtils2.setEnabled(log);
    }

    public static void d(String msg) {
        LogUtils2.d("OkHttp", msg);
    }
}
