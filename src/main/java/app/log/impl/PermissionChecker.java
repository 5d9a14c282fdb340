/*
 * Reports whether the app holds a permission. From Android 6.0 (API 23) onward it asks
 * PackageManager for the current grant; on older versions, which grant permissions at install, it
 * returns true.
 */
package app.log.impl;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class PermissionChecker {

    public static boolean hasPermission(Context context, String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int result = context.getPackageManager().checkPermission(permission, context.getPackageName());
            return result == PackageManager.PERMISSION_GRANTED;
        } else {
            return true;
        }
    }

}
