package com.meldavik.phoneface.common.executor;

public class TaskExecutorBuilder {
    public TaskExecutor build() {
        return new TaskExecutor();
    }
}
