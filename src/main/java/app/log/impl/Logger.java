/*
 * Logging contract with tagged info, debug and error levels, where error also takes a Throwable.
 */
package app.log.impl;

public interface Logger {

    void info(String tag, String message);

    void debug(String tag, String message);

    void error(String tag, String message, Throwable throwable);
}
