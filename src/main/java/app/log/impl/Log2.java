/*
 * Static logging shortcuts: info, debug and error each pass their arguments to the Logger from
 * LogManager.getLogger, which creates a DefaultLogger if none is set.
 */
package app.log.impl;

import app.log.LogManager;

public class Log2 {

    public static void info(String tag, String message) {
        LogManager.getLogger().info(tag, message);
    }

    public static void debug(String tag, String message) {
        LogManager.getLogger().debug(tag, message);
    }

    public static void error(String tag, String message, Throwable throwable) {
        LogManager.getLogger().error(tag, message, throwable);
    }
}
