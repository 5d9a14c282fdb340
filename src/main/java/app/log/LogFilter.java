/*
 * Filter object that a LoggerHolder carries, with a single enabled check.
 */
package app.log;

public class LogFilter {

    public boolean isEnabled() {
        throw null;
    }
}
