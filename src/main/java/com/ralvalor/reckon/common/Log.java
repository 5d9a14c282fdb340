/*
 * Passes info messages straight to android.util.Log, with no on/off switch.
 */
package com.ralvalor.reckon.common;

/**
 * 统计分析日志
 */
public class Log {

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }
}
