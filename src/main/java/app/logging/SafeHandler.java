package app.logging;

import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

/**
 * Wraps Toast's internal handler so that a toast whose window token is gone does not crash.
 */
public class SafeHandler extends Handler {

    private final Handler origin;

    public SafeHandler(Handler origin) {
        super(origin.getLooper());
        this.origin = origin;
    }

    @Override
    public void dispatchMessage(Message msg) {
        try {
            super.dispatchMessage(msg);
        } catch (WindowManager.BadTokenException e) {
            LogUtils2.error(e.getMessage(), e);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        origin.handleMessage(msg);
    }
}
