package app.core.common.lib.utils.status;

import android.app.Activity;

import com.lorriren.xaid.common.utils.xaid.Utils;

public final class AppStatusUtils {
    /**
     * 注册app前后台切换监听器.
     * @param listener {@link Utils.OnAppStatusChangedListener}
     */
    public static void registerAppStatusChangedListener(final Utils.OnAppStatusChangedListener listener) {
        // Pair each call with unregisterAppStatusChangedListener using the same listener instance.
        Utils.getActivityLifecycle().addOnAppStatusChangedListener(listener);
    }

    /**
     * 移除app前后台切换监听器.
     * @param listener {@link Utils.OnAppStatusChangedListener}
     */
    public static void unregisterAppStatusChangedListener(final Utils.OnAppStatusChangedListener listener) {
        Utils.getActivityLifecycle().removeOnAppStatusChangedListener(listener);
    }


    /**
     * Alive means non-null and not finishing; a null activity is reported as not alive.
     */
    public static boolean isActivityAlive(Activity activity){
        if(activity == null){
            return false;
        }
        return !activity.isFinishing();
    }

}
