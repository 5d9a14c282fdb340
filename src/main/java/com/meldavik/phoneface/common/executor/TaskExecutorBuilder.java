package com.meldavik.phoneface.common.executor;

import sdk.core.lib.executor.TaskExecutor;

/** The detector's executor: the app's one task executor. */
public class TaskExecutorBuilder {
    public TaskExecutor build() {
        return new TaskExecutor.Builder().build();
    }
}
