package app.task.builder;

import java.util.concurrent.Callable;

import app.task.tracker.TaskTracker;

/**
 * What a TaskRunnable runs: a named runnable or callable and the listener told about it.
 */
public class TaskBuilder {
    public String taskName;
    public Callable callable;
    public Runnable runnable;
    public TaskTracker.Listener listener;
}
