/*
 * Feeds ActivityStack from the application's activity lifecycle: once register is called, each
 * created activity is pushed and each destroyed one removed, while the other callbacks do nothing.
 */
package app.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import app.activity.ActivityStack;

public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * The holder's static field is built when the holder class is first initialized, which the JVM
     * does once and thread-safely, on the first getInstance call.
     */
    public static final class SingletonHolder {
        public static final ActivityLifecycleTracker instance = new ActivityLifecycleTracker();

        public static ActivityLifecycleTracker getInstance() {
            return instance;
        }
    }

    public ActivityLifecycleTracker() {
    }

    public static ActivityLifecycleTracker getInstance() {
        return ActivityLifecycleTracker.SingletonHolder.getInstance();
    }

    /**
     * Nothing is tracked until this runs; activities created before it are never pushed.
     */
    public void register(Application application) {
        application.registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        ActivityStack.getInstance().push(activity);//入栈
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        ActivityStack.getInstance().remove(activity);//移除指定的Activity
    }
}
