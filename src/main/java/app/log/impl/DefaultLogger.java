/*
 * Logger whose info, debug and error methods discard every message; getLogger falls back to it.
 */
package app.log.impl;

public class DefaultLogger implements Logger {

    @Override
    public void info(String tag, String message) {

    }

    @Override
    public void debug(String tag, String message) {

    }

    @Override
    public void error(String tag, String message, Throwable throwable) {

    }
}
