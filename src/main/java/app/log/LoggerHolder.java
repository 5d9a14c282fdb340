/*
 * Carries a LogFilter in a public field that getFilter reads back.
 */
package app.log;

public class LoggerHolder {

    public LogFilter filter;

    public LogFilter getFilter() {
        return filter;
    }

}
