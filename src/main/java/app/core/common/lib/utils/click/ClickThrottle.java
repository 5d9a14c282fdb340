/*
 * Flags clicks that come within 1000 ms of the last accepted one; only accepted clicks update the
 * shared timestamp.
 */
package app.core.common.lib.utils.click;

public class ClickThrottle {


    public static long lastClickTime;

    public static boolean isFastClick() {
        long time = System.currentTimeMillis();
        if (time - lastClickTime < 1000) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

}
