package app.task.monitor;

import app.logging.LogUtils2;
import app.task.tracker.TaskTracker;

/**
 * Names the running thread after its task, so logs and thread dumps show which task runs where.
 */
public class TaskMonitor {

    public static void start(Thread thread, String taskName, TaskTracker tracker) {
        if (taskName != null) {
            thread.setName(taskName);
        }
        LogUtils2.log("TaskMonitor", "start " + taskName + " on " + thread.getName());
    }
}
