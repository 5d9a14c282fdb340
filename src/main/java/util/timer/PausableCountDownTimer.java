/*
 * Counts down on a java.util.Timer at a fixed rate and posts each callback through a Handler made
 * on the constructing thread, which therefore needs a Looper. start schedules a task whose first
 * run fixes a start time and reports the current remaining time. Later runs derive the remaining
 * time from the scheduled execution time and call finish once it reaches zero or below. finish and
 * reset stop the Timer and restore the full duration; only finish posts onFinish or onCancel. The
 * task and the public methods lock the same instance, and a task quits once its Timer is no longer
 * current.
 */
package util.timer;

import android.os.Handler;

import com.lorriren.xaid.common.widget.countdowntimer.TimerState;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 基于Timer模拟CountDownTimer实现的倒计时器，回调通过Handler在创建线程中执行
 * 注意：使用时要注意Timer定时器的精度误差 。
 */
public class PausableCountDownTimer implements TimerBase{

    //setting up init parameters
    private long millisInFuture;
    private long countDownInterval;
    private long millisRemaining;
    private Timer timer;
    private Handler handler;
    /**
     * FINISH until start, and FINISH again after reset, cancel or a natural end.
     */
    private TimerState state=TimerState.FINISH;
    private CountDownListener listener;


    /**
     * Leaves both durations at zero; set them through the setters before start, since Timer
     * rejects a period of zero.
     */
    @Deprecated
    public PausableCountDownTimer() {
        handler = new Handler();
    }

    /**
     * 总的倒计时时长，单位：毫秒
     * @param  millisInFuture
     */
    @Deprecated
    public void setMillisInFuture(long millisInFuture) {
        this.millisInFuture = millisInFuture;
        this.millisRemaining = millisInFuture;
    }

    /**
     * 计时周期，单位：毫秒
     * @param countDownInterval
     */
    @Deprecated
    public void setCountDownInterval(long countDownInterval) {
        this.countDownInterval = countDownInterval;
    }

    /**
     * 构造方法
     * @param millisInFuture    倒计时总时长millisInFuture
     * @param countDownInterval    计数周期 countDownInterval
     */
    public PausableCountDownTimer(long millisInFuture, long countDownInterval) {
        setMillisInFuture(millisInFuture);
        setCountDownInterval(countDownInterval);
        handler = new Handler();
    }


    /**
     * 设置倒计时监听器
     * @param listener
     */
    public void setOnCountDownTimerListener(CountDownListener listener){
        this.listener=listener;
    }

    /**
     * 启动倒计时
     */
    public synchronized void start() {
        // A start while a Timer exists is ignored; the first run fires at once because the delay
        // is 0.
        if (timer == null && state != TimerState.START) {
            timer = new Timer();
            timer.scheduleAtFixedRate(createTask(), 0, countDownInterval);
            state = TimerState.START;
        }
    }

    /**
     * 重置
     */
    public synchronized void reset() {
        // Stops without posting any callback, unlike cancel.
        if (timer != null) {
            stopTimer();
        }
        millisRemaining = millisInFuture;
        state = TimerState.FINISH;
    }

    /**
     * 取消，该方法调用后，必须调用start方法才能重新启动
     */
    public void cancel() {
        finish(true);
    }

    private synchronized void finish(final boolean cancelled) {
        // Does nothing when no Timer exists, so cancel on an idle or finished timer posts no
        // callback.
        if (timer != null) {
            stopTimer();
            millisRemaining = millisInFuture;
            state = TimerState.FINISH;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(getListener() != null){
                        if(cancelled){
                            getListener().onCancel();
                        }else {
                            getListener().onFinish();
                        }
                    }
                }
            });
        }
    }

    private TimerTask createTask() {
        return new TimerTask() {
            private long startTime=-1L;
            // Captures the Timer that start assigned just before creating this task; after
            // stopTimer or a newer start, leftover runs see a different Timer and return.
            private final Timer owner = timer;
            @Override
            public void run() {
                synchronized (PausableCountDownTimer.this) {
                if (timer != owner) {
                    return;
                }
                if(startTime<0){
                    // Back-dates the start by the time already used. With 60000 total and 60000
                    // remaining, startTime equals the first scheduled time and onTick(60000) is
                    // posted.
                    startTime =scheduledExecutionTime()-(getMillisInFuture()- getMillisRemaining());
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if(getListener() != null){
                                getListener().onTick(getMillisRemaining());
                            }
                        }
                    });
                }else{
                    // Scheduled rather than actual run time keeps late runs from skewing the
                    // count. With 10000 total and a 3000 interval, ticks report 10000, 7000, 4000,
                    // 1000, then -2000, which also triggers finish.
                    final long remaining = getMillisInFuture()-(scheduledExecutionTime()-startTime);
                    setMillisRemaining(remaining);
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if(getListener() != null){
                                getListener().onTick(remaining);
                            }
                        }
                    });
                    // The final onTick is posted before finish posts onFinish, so the listener
                    // receives the tick first.
                    if (getMillisRemaining() <= 0) {
                        finish(false);
                    }
                }
                }
            }
        };
    }

    private void stopTimer() {
        timer.cancel();
        timer.purge();
        timer = null;
    }

    private void setMillisRemaining(long millisRemaining) {
        this.millisRemaining = millisRemaining;
    }

    private long getMillisRemaining() {
        return millisRemaining;
    }

    private CountDownListener getListener() {
        return listener;
    }

    private long getMillisInFuture() {
        return millisInFuture;
    }

    private Handler getHandler() {
        return handler;
    }

}
