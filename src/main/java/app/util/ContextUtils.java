/*
 * Static helpers that resolve an Activity from any Context, check whether it is still alive, and
 * query whether the active network is connected.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

/**
 * 上下文与网络状态工具类
 */
public final class ContextUtils {

    public static Activity getActivity(Context context) {
        if (context instanceof Activity) {
            return (Activity) context;
        }
        // Unwraps ContextWrapper layers through getBaseContext until an Activity appears; reaching
        // a base context that is not a wrapper ends the loop with null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static boolean isContextActivityAlive(Context context) {
        Activity activity = getActivity(context);
        return isActivityAlive(activity);
    }

    public static boolean isActivityAlive(Activity activity) {
        // isDestroyed exists only from API 17, so older versions rely on isFinishing alone; a null
        // activity counts as not alive.
        return activity != null && !activity.isFinishing() &&
                (Build.VERSION.SDK_INT < 17 || !activity.isDestroyed());
    }

    public static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns null when the connectivity service is unavailable; isNetworkConnected treats
        // this, like a missing active network, as disconnected.
        if (cm == null) {
            return null;
        }
        return cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkConnected(Context context) {
        if (context == null) {
            return false;
        }
        NetworkInfo info = getNetworkInfo(context);
        return info != null && info.isConnected();
    }
}
