/*
 * Callback contract for show, hide, enable and disable events.
 */
package app.util;

public interface VisibilityListener {
    void onShow();

    void onHide();

    void onEnable();

    void onDisable();
}
