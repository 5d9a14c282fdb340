/*
 * An empty interface that declares no methods and extends nothing.
 */
package app.identity.callback;

public interface CallbackTag {

}
