package sdk.core.lib.base.app;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

import app.logging.LogUtils2;

/**
 * When the pool and its queue are full, the task runs on the submitting thread (nothing is
 * dropped); after shutdown it is discarded.
 */
public class ExecutorPolicy implements RejectedExecutionHandler {

    @Override
    public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
        if (executor.isShutdown()) {
            LogUtils2.log("TaskExecutor", "task rejected after shutdown");
            return;
        }
        r.run();
    }
}
