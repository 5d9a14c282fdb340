/*
 * Carries out wheel updates that the timer tasks post as message codes. Code 1000 redraws the
 * view, 2000 starts a fling smooth scroll, and 3000 finishes scrolling. Any other code is ignored.
 */
package app.wheel.internal;

import android.os.Handler;
import android.os.Message;

import com.lorriren.xaid.common.widget.wheelview.WheelView;

public final class ScrollHandler extends Handler {
    public final WheelView wheelView;

    public ScrollHandler(WheelView wheelView1) {
        wheelView = wheelView1;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 1000:
                wheelView.invalidate();
                break;
            case 2000:
                wheelView.smoothScroll(WheelView.ACTION.FLING);
                break;
            case 3000:
                wheelView.onScrollFinished();
                break;
            default:
                break;
        }
    }
}
