package com.meldavik.phoneface.common.executor;

/** The detector's task executor; the detector keeps one and runs nothing on it. */
public class TaskExecutor {
}
