/*
 * A Handler that passes each message to a listener it holds only weakly, so queued messages never
 * keep the listener reachable; once the listener is collected, handleMessage drops messages
 * silently.
 */
package app.core.common.lib.utils.handler;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class WeakHandler extends Handler {

    public WeakReference<MessageListener> listenerRef;

    public interface MessageListener {
        void onMessage(Message msg);
    }

    public WeakHandler(MessageListener listener) {
        this.listenerRef = new WeakReference<>(listener);
    }

    @Override
    public void handleMessage(Message msg) {
        MessageListener l = listenerRef.get();
        if (listenerRef != null && l!=null) {
            l.onMessage(msg);
        }

    }

}
