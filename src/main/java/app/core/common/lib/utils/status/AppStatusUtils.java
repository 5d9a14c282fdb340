/*
 * Static helpers that hand app foreground/background listeners to the lifecycle tracker returned
 * by Utils.getActivityLifecycle(), and test whether an activity can still be used.
 */
package app.core.common.lib.utils.status;

import android.app.Activity;

import com.lorriren.xaid.common.utils.xaid.Utils;

import app.core.base.common.util.tools.ActivityLifecycleMonitor;

public final class AppStatusUtils {
    /**
     * 注册app前后台切换监听器.
     * @param listener {@link ActivityLifecycleMonitor.Callback}
     */
    public static void registerAppStatusChangedListener(final ActivityLifecycleMonitor.Callback listener) {
        Utils.getActivityLifecycle().addOnAppStatusChangedListener(listener);
    }

    /**
     * 移除app前后台切换监听器.
     * @param listener {@link ActivityLifecycleMonitor.Callback}
     */
    public static void unregisterAppStatusChangedListener(final ActivityLifecycleMonitor.Callback listener) {
        Utils.getActivityLifecycle().removeOnAppStatusChangedListener(listener);
    }


    /**
     * Null counts as not alive; otherwise alive means isFinishing() is false, so once finish() has
     * been called this returns false even before the activity is destroyed.
     */
    public static boolean isActivityAlive(Activity activity){
        if(activity == null){
            return false;
        }
        return !activity.isFinishing();
    }

}
