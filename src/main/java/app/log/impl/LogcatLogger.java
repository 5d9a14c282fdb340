/*
 * Sends each level to the matching android.util.Log call, and String.valueOf writes a null message
 * as the text "null".
 */
package app.log.impl;

import android.util.Log;

/**
 * Logger that writes to logcat; LogUtils2.setEnabled(true) installs it in LogManager.
 */
public class LogcatLogger implements Logger {

    @Override
    public void info(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    @Override
    public void debug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    @Override
    public void error(String tag, String message, Throwable throwable) {
        // The throwable may be null, in which case Log.e writes only the message.
        Log.e(tag, String.valueOf(message), throwable);
    }
}
