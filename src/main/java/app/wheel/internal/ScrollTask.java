/*
 * A timer task that eases the wheel by a fixed distance. Each run adds a tenth of the remaining
 * distance to totalScrollY, truncated but never less than one pixel in its direction. Because a
 * step never exceeds what remains, the distance reaches exactly zero. At that point the task
 * cancels the scheduled work and sends 3000. A distance of 25 moves 2, 2, 2, 1 and so on.
 */
package app.wheel.internal;

import com.lorriren.xaid.common.widget.wheelview.WheelView;

import java.util.TimerTask;

public final class ScrollTask extends TimerTask {
    public final WheelView wheelView;
    public int initialDistance;
    public int remainingDistance;
    public int step;

    public ScrollTask(WheelView wheelView, int initialDistance) {
        this.wheelView = wheelView;
        this.initialDistance = initialDistance;
        // Integer.MAX_VALUE marks that remainingDistance has not yet been loaded from
        // initialDistance, which happens on the first run.
        remainingDistance = 2147483647;
        step = 0;
    }

    @Override
    public final void run() {
        if (remainingDistance == Integer.MAX_VALUE)
            remainingDistance = initialDistance;
        step = (int) ((float) remainingDistance * 0.1F);
        if (step == 0)
            if (remainingDistance < 0)
                step = -1;
            else
                step = 1;
        if (Math.abs(remainingDistance) <= 0) {
            wheelView.cancelFuture();
            wheelView.handler.sendEmptyMessage(3000);
            return;
        } else {
            WheelView wheelview = wheelView;
            wheelview.totalScrollY = wheelview.totalScrollY + step;
            wheelView.handler.sendEmptyMessage(1000);
            remainingDistance = remainingDistance - step;
            return;
        }
    }
}
