/*
 * Keeps a shared stack of live activities, which ActivityLifecycleTracker pushes on creation and
 * removes on destruction. finishAll finishes every entry and empties the stack;
 * finishMatchingActivities finishes only some entries and leaves their removal to the destroy
 * callback.
 */
package app.activity;

import android.app.Activity;

import java.util.Stack;

import app.identity.auth.SignVerifier;

/**
 * 统一管理App的所有Activity，包括Activity的创建和出栈
 */
public class ActivityStack {
    /**
     * Static, so every ActivityStack instance shares it; null until the first push, which the
     * other methods check before use.
     */
    public static Stack<Activity> activityStack;
    public static volatile ActivityStack instance = null;

    public ActivityStack() {
    }


    public static ActivityStack getInstance() {
        if (instance == null) {
            synchronized (ActivityStack.class) {
                if (instance == null) {
                    instance = new ActivityStack();
                }
            }
        }
        return instance;
    }

    /**
     * 添加Activity到堆栈
     */
    public void push(Activity activity) {
        if (activityStack == null) {
            activityStack = new Stack<Activity>();
        }
        activityStack.add(activity);
    }

    /**
     * 将传入的activity从堆栈中移除
     */
    public void remove(Activity activity) {
        if (activityStack == null) return;
        if (activity != null) {
            activityStack.remove(activity);
        }
    }

    /**
     * 结束堆栈中的所有Activity
     */
    public void finishAll() {
        if (activityStack == null) return;
        int size = activityStack.size();
        // Walks from the bottom (index 0) to the top, skipping null slots, then clears so later
        // calls see an empty stack.
        for (int i = 0; i < size; i++) {
            if (activityStack.get(i) != null) {
                activityStack.get(i).finish();
            }
        }
        activityStack.clear();
    }

    /**
     * 关闭栈底之外、类名包含指定包名的Activity
     */
    public void finishMatchingActivities() {
        // Runs before the null check, so loading is dismissed even when nothing was ever pushed.
        SignVerifier.getInstance().dismissLoading();
        if (activityStack == null) return;
        if (activityStack.size() > 1) {
            // Starts at index 1, so the bottom activity is never finished and a single-entry stack
            // is left alone.
            for (int i = 1, j = activityStack.size(); i < j; i++) {
                Activity currentActivity = activityStack.get(i);
                if (currentActivity == null) continue;
                String className = currentActivity.getComponentName().getClassName();
                if (className.contains("com.lorriren.xaid") || className.contains("com.meldavik.live")) {
                    currentActivity.finish();
                }
            }
        }
    }

}
