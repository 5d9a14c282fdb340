/*
 * Reports a selection to the wheel's onItemSelectedListener, passing the selected position and
 * item. It does so only when the position is non-negative and differs from the last one reported,
 * so running it repeatedly does not repeat a callback.
 */
package app.wheel.internal;

import com.lorriren.xaid.common.widget.wheelview.WheelView;

public final class SelectionNotifier implements Runnable {
    /**
     * Starts at -1 so that the first valid position is always reported.
     */
    public int lastPosition = -1;
    public final WheelView wheelView;

    public SelectionNotifier(WheelView wheelView) {
        this.wheelView = wheelView;
    }

    @Override
    public final void run() {
        if (wheelView.getSelectedPosition() < 0) {
            return;
        }
        if (wheelView.getSelectedPosition() == lastPosition) {
            return;
        }
        lastPosition = wheelView.getSelectedPosition();
        WheelView wheelview = wheelView;
        wheelview.onItemSelectedListener.onItemSelected(wheelview.getSelectedPosition(), wheelView.getSelectedItem());
    }
}
