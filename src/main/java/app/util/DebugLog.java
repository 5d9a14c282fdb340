/*
 * Logging entry points whose empty bodies discard every message.
 */
package app.util;

public final class DebugLog {
    public static boolean enabled = true;

    public static void debug(String message) {
    }

    public static void error(String message) {
    }
}
