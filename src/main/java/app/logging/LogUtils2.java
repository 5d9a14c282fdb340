/*
 * Gives many static names to three levels: the d, debug, logDebug and verbose calls go to
 * Log2.debug; the log, logWithTag, print, i, info and logWarn calls go to Log2.info; and the e,
 * error and describeError calls go to Log2.error. Forms that take only a message use the tag
 * "XAID". setEnabled replaces the static LogManager.logger, so the choice applies to every later
 * call from any class.
 */
package app.logging;

import app.log.LogManager;
import app.log.impl.DefaultLogger;
import app.log.impl.Log2;
import app.log.impl.LogcatLogger;

/**
 * Static log shortcuts over app.log (Log2 → LogManager's logger). Nothing is written until
 * setEnabled(true) installs the logcat logger.
 */
public class LogUtils2 {

    public static final String TAG = "XAID";

    public static void setEnabled(boolean enabled) {
        // Passing false installs a DefaultLogger instead of clearing the field.
        LogManager.logger = enabled ? new LogcatLogger() : new DefaultLogger();
    }

    public static void d(String msg) {
        Log2.debug(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log2.debug(tag, msg);
    }

    public static void debug(String msg) {
        Log2.debug(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        Log2.debug(tag, msg);
    }

    public static void logDebug(String msg) {
        Log2.debug(TAG, msg);
    }

    public static void verbose(String msg) {
        Log2.debug(TAG, msg);
    }

    public static void log(String msg) {
        Log2.info(TAG, msg);
    }

    public static void log(String tag, String msg) {
        Log2.info(tag, msg);
    }

    public static void logWithTag(String tag, String msg) {
        Log2.info(tag, msg);
    }

    public static void print(String tag, String msg) {
        Log2.info(tag, msg);
    }

    public static void i(String msg) {
        Log2.info(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log2.info(tag, msg);
    }

    public static void info(String msg) {
        Log2.info(TAG, msg);
    }

    public static void info(String tag, String msg) {
        Log2.info(tag, msg);
    }

    public static void logWarn(String msg) {
        // Warnings are written at info level; there is no separate warn level here.
        Log2.info(TAG, msg);
    }

    public static void e(String tag, String msg) {
        // Passes a null throwable, so only the message is logged.
        Log2.error(tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable t) {
        Log2.error(tag, msg, t);
    }

    public static void error(String msg, Throwable t) {
        Log2.error(TAG, msg, t);
    }

    public static void describeError(String msg, Throwable t) {
        Log2.error(TAG, msg, t);
    }
}
