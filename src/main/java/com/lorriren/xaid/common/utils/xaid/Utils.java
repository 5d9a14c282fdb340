/*
 * init registers the ActivityLifecycleMonitor singleton with the application. getActivityLifecycle
 * returns that same singleton whether or not init has run.
 */
package com.lorriren.xaid.common.utils.xaid;

import android.app.Application;

import app.core.base.common.util.tools.ActivityLifecycleMonitor;

/**
 * Entry to the shared foreground/background monitor.
 */
public class Utils {

    public static void init(Application application) {
        ActivityLifecycleMonitor.getInstance().register(application);
    }

    public static ActivityLifecycleMonitor getActivityLifecycle() {
        return ActivityLifecycleMonitor.getInstance();
    }
}
