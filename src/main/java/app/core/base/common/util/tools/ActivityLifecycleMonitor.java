package app.core.base.common.util.tools;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells callbacks when the app goes to the foreground (first activity started) and to the
 * background (last one stopped). All instances share one state, registered once with the
 * Application. Start/stop of the same activity may be reported more than once (lifecycle
 * callbacks and explicit calls): each activity is counted once.
 */
public class ActivityLifecycleMonitor implements Application.ActivityLifecycleCallbacks {

    public interface Callback {
        void onForeground();

        void onBackground();
    }

    private static final ActivityLifecycleMonitor INSTANCE = new ActivityLifecycleMonitor();
    private static final List<Callback> callbacks = new CopyOnWriteArrayList<>();
    private static final Set<Activity> started = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());
    private static final Set<Activity> seen = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());
    private static boolean registered;
    /** The screen already showing when monitoring began (the SDK is set up from a started screen). */
    private static boolean startedBeforeRegister;

    public static ActivityLifecycleMonitor getInstance() {
        return INSTANCE;
    }

    public void start(Application application, Callback callback) {
        register(application);
        addOnAppStatusChangedListener(callback);
    }

    public synchronized void register(Application application) {
        if (!registered) {
            registered = true;
            startedBeforeRegister = true;
            application.registerActivityLifecycleCallbacks(INSTANCE);
        }
    }

    public void addOnAppStatusChangedListener(Callback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeOnAppStatusChangedListener(Callback callback) {
        callbacks.remove(callback);
    }

    private static boolean isForeground() {
        return startedBeforeRegister || !started.isEmpty();
    }

    @Override
    public void onActivityStarted(Activity activity) {
        boolean wasForeground;
        synchronized (started) {
            wasForeground = isForeground();
            seen.add(activity);
            started.add(activity);
        }
        if (!wasForeground) {
            for (Callback c : callbacks) c.onForeground();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        boolean wasForeground, nowForeground;
        synchronized (started) {
            wasForeground = isForeground();
            if (!seen.contains(activity)) {
                startedBeforeRegister = false;
            }
            started.remove(activity);
            nowForeground = isForeground();
        }
        if (wasForeground && !nowForeground) {
            for (Callback c : callbacks) c.onBackground();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
