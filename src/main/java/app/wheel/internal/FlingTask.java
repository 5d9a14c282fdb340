/*
 * A timer task that animates a fling on the wheel by lowering totalScrollY by velocity/100 on each
 * run and asking the handler to redraw. Each run also moves the velocity 20 closer to zero. Once
 * its size is 20 or less, the task cancels the scheduled work and sends message 2000, which makes
 * the handler start a smooth scroll.
 */
package app.wheel.internal;

import com.lorriren.xaid.common.widget.wheelview.WheelView;

import java.util.TimerTask;

public final class FlingTask extends TimerTask {
    public final WheelView wheelView;
    public final float initialVelocity;
    // 2.1474836E9F marks a velocity that has not been taken from initialVelocity yet
    public float velocity = 2.1474836E9F;

    public FlingTask(WheelView wheelView, float initialVelocity) {
        this.wheelView = wheelView;
        this.initialVelocity = initialVelocity;
    }

    @Override
    public final void run() {
        if (velocity == 2.1474836E9F) {
            // The first velocity is clamped to ±2000, which caps a run's move at 20 pixels. A
            // start of 3000 becomes 2000 and stops on the hundredth run, when the velocity has
            // fallen to 20.
            if (Math.abs(initialVelocity) > 2000F) {
                if (initialVelocity > 0.0F) {
                    velocity = 2000F;
                } else {
                    velocity = -2000F;
                }
            } else {
                velocity = initialVelocity;
            }
        }
        if (Math.abs(velocity) >= 0.0F && Math.abs(velocity) <= 20F) {
            wheelView.cancelFuture();
            wheelView.handler.sendEmptyMessage(2000);
            return;
        }
        int i = (int) ((velocity * 10F) / 1000F);
        WheelView wheelview = wheelView;
        wheelview.totalScrollY = wheelview.totalScrollY - i;
        // Without looping, the position is held between top and bottom. With initPosition 2,
        // itemHeight 50 and 10 items, those are -100 and 350. Reaching either edge sets the
        // velocity to ±40, which the step below cuts to ±20, so the next run stops.
        if (!wheelview.isLoop) {
            float itemHeight = wheelview.itemHeight;
            int top = (int) ((-wheelview.initPosition) * itemHeight);
            if (wheelview.totalScrollY <= top) {
                velocity = 40F;
                wheelview.totalScrollY = top;
            } else {
                int bottom = (int) ((wheelview.items.size() - 1 - wheelview.initPosition) * itemHeight);
                if (wheelview.totalScrollY >= bottom) {
                    wheelview.totalScrollY = bottom;
                    velocity = -40F;
                }
            }
        }
        if (velocity < 0.0F) {
            velocity = velocity + 20F;
        } else {
            velocity = velocity - 20F;
        }
        wheelview.handler.sendEmptyMessage(1000);
    }
}
