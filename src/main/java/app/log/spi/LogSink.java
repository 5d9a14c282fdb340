/*
 * Marker interface with no methods to implement.
 */
package app.log.spi;

public interface LogSink {

}
