/*
 * Forwards each step of a task's life to an optional Listener, and does nothing for a step when no
 * listener was given. It never runs the callable or the runnable itself; both are only held in
 * public fields beside the listener. It does not check the order in which begin, result, error and
 * end are called.
 */
package app.task.tracker;

import java.util.concurrent.Callable;

/**
 * Passes a task's start, result, error and end to its listener (if any).
 */
public class TaskTracker {

    public interface Listener {
        void onStart(String taskName);

        void onResult(Object result);

        void onError(String taskName, Exception e);

        void onEnd(String taskName);
    }

    public Callable callable;
    public Runnable runnable;
    public Listener listener;

    public TaskTracker(Callable callable, Runnable runnable, Listener listener) {
        this.callable = callable;
        this.runnable = runnable;
        this.listener = listener;
    }

    /**
     * Every method here checks the listener first, so a tracker built with a null listener can be
     * passed anywhere and called in any order.
     */
    public void begin(String taskName) {
        if (listener != null) listener.onStart(taskName);
    }

    public void result(Object result) {
        if (listener != null) listener.onResult(result);
    }

    public void error(String taskName, Exception e) {
        if (listener != null) listener.onError(taskName, e);
    }

    public void end(String taskName) {
        if (listener != null) listener.onEnd(taskName);
    }
}
