package util.timer;

/**
 * With PausableCountDownTimer, all three callbacks arrive on the thread that created the timer.
 */
public interface CountDownListener {

    /**
     * Callback fired on regular interval.
     *
     * @param millisUntilFinished
     *            The amount of time until finished.
     */
    void onTick(long millisUntilFinished);

    /**
     * Callback when timer is cancelled.
     */
    void onCancel();

    /**
     * Callback fired when the time is up.
     */
    void onFinish();
}
