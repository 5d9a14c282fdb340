/*
 * Passes each fling gesture found by a GestureDetector to the wheel, using only the vertical
 * velocity, and reports every fling as consumed.
 */
package app.wheel.internal;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.lorriren.xaid.common.widget.wheelview.WheelView;

public final class FlingGestureListener extends GestureDetector.SimpleOnGestureListener {
    public final WheelView wheelView;

    public FlingGestureListener(WheelView wheelView) {
        this.wheelView = wheelView;
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        wheelView.fling(velocityY);
        return true;
    }
}
