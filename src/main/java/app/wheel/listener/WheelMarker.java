/*
 * An interface with no methods, so implementing it adds no behavior.
 */
package app.wheel.listener;

public interface WheelMarker {
}
