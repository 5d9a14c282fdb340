/*
 * Requests only the permissions that are not yet granted. It checks each one, collects the missing
 * ones in input order and requests them together, then returns false so that the caller waits for
 * the result callback. It returns true without making a request when every permission is granted
 * or the array is empty. The Context must be an Activity.
 */
package app.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionRequester {

    public static boolean requestMissingPermissions(Context context, int requestCode, String[] permissions) {
        List<String> deniedPermissions = new ArrayList<>();
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(permission);
            }
        }
        if (!deniedPermissions.isEmpty()) {
            ActivityCompat.requestPermissions((Activity) context, deniedPermissions.toArray(new String[deniedPermissions.size()]), requestCode);
            return false;
        }
        return true;
    }
}
