/*
 * Wraps work set up by a TaskBuilder so it can run on a thread, registering with TaskMonitor and
 * reporting each stage to a TaskTracker.
 */
package app.task;

import java.util.concurrent.Callable;

import app.task.builder.TaskBuilder;
import app.task.monitor.TaskMonitor;
import app.task.tracker.TaskTracker;

/**
 * 线程运行
 */
public final class TaskRunnable implements Runnable {
    public String taskName;
    public Runnable runnable;
    public Callable callable;
    public TaskTracker tracker;

    public TaskRunnable(TaskBuilder builder) {
        this.taskName = builder.taskName;
        // The builder's callable and runnable go only to the tracker; the fields that run uses
        // come from the setters.
        this.tracker = new TaskTracker(builder.callable, builder.runnable, builder.listener);
    }

    @Override
    public void run() {
        TaskMonitor.start(Thread.currentThread(), taskName, tracker);
        tracker.begin(taskName);
        // A runnable set through setRunnable takes precedence over a callable; with neither set,
        // the tracker sees only begin and end.
        if (null != runnable) {
            runnable.run();
        } else if (null != callable) {
            try {
                Object result = callable.call();
                tracker.result(result);
            } catch (Exception e) {
                tracker.error(taskName, e);
            }
        }
        tracker.end(taskName);
    }

    public TaskRunnable setRunnable(Runnable runnable) {
        this.runnable = runnable;
        return this;
    }

    public TaskRunnable setCallable(Callable callable) {
        this.callable = callable;
        return this;
    }

}
