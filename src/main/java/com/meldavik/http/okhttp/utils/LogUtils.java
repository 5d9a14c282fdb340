package com.meldavik.http.okhttp.utils;

import com.meldavik.utils.Logs;

/** The HTTP layer's debug log, on only when setIsLog(true). */
public class LogUtils {
    private static boolean isLog = false;

    public static void setIsLog(boolean log) {
        isLog = log;
    }

    public static void d(String msg) {
        if (isLog) {
            Logs.d("OkHttp", msg);
        }
    }
}
