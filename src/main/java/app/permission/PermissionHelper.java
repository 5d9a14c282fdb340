/*
 * Runs runtime permission requests and sorts their results. A request method first stores the
 * caller's rationales array and then asks the system through an Activity or a Fragment. When the
 * answer arrives, onRequestPermissionsResult calls collectDenied, which rebuilds the denied lists
 * from that stored array, and then reports to a PermissionCallback. These fields are shared
 * instance state, so a second request made before the first answer arrives replaces the stored
 * rationales. openAppSettings and showSettingsDialog send the user to this app's system settings
 * page.
 */
package app.permission;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import dialog.AlertDialogs;

import com.lorriren.xaid.common.XaidApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限处理辅助类
 */
public class PermissionHelper {

    /**
     * Application context from XaidApplication, used for checks that need no Activity.
     */
    public final Application application;
    /**
     * Rationales from the latest request, read by index alongside its permissions array; null when
     * the caller gave none.
     */
    public String[] rationales;
    public List<String> deniedPermissions;
    public List<String> deniedRationales;

    public PermissionHelper() {
        this.application = XaidApplication.getContext();
    }

    /**
     * 有任意的所需权限未允许，则返回true
     */
    public boolean hasAnyDenied(String... permissions) {
        // Stops at the first denied permission; an empty argument list returns false.
        for (String permission : permissions) {
            if (isDenied(permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A permission counts as denied only when the check returns exactly PERMISSION_DENIED.
     */
    public final boolean isDenied(String permission) {
        return ContextCompat.checkSelfPermission(application, permission) == PackageManager.PERMISSION_DENIED;
    }

    public void requestPermissions(Context context, int requestCode, String[] permissions,
                                   String[] rationales) {
        this.rationales = rationales;

        // The Context must be an Activity, or this cast throws ClassCastException.
        ActivityCompat.requestPermissions((Activity) context, permissions, requestCode);
    }

    public void requestPermissions(Fragment fragment, int requestCode, String[] permissions,
                                   String[] rationales) {
        this.rationales = rationales;
        // The answer arrives in this Fragment's onRequestPermissionsResult rather than in its
        // Activity's.
        fragment.requestPermissions(permissions, requestCode);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults, PermissionCallback callback) {
        // Runs first so that both denied lists describe this result before either callback is
        // called.
        boolean allGranted = collectDenied(permissions, grantResults);
        // Only request code 124 can report success. Any other code goes to onDenied even when
        // every permission was granted, in which case the arrays are empty.
        if (124 == requestCode) {
            if (allGranted) {
                callback.onGranted(requestCode);
                return;
            }
        }
        // The rationales argument is null when the request had none; otherwise it has one entry
        // per denied permission, in the same order.
        callback.onDenied(requestCode, deniedPermissions.toArray(new String[deniedPermissions.size()]),
            deniedRationales == null ? null : deniedRationales.toArray(new String[deniedPermissions.size()]));
    }

    /**
     * 收集请求权限结果中，被拒绝的权限和权限说明，若无则为空
     *
     * @return 是否全部允许
     */
    public final boolean collectDenied(String[] permissions, int[] grantResults) {
        // A new list on each call, so denials from an earlier request never carry over.
        deniedPermissions = new ArrayList<>();
        if (this.rationales != null) {
            deniedRationales = new ArrayList<>();
            // Index i reads both arrays, so rationales needs at least as many entries as
            // grantResults. Example: permissions {CAMERA, LOCATION}, results {GRANTED, DENIED} and
            // rationales {r0, r1} give denied [LOCATION] and rationales [r1], and the method
            // returns false.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    deniedPermissions.add(permissions[i]);
                    deniedRationales.add(rationales[i]);
                }
            }
        } else {
            // Reset so that onRequestPermissionsResult passes null rationales rather than a list
            // left from an earlier request.
            deniedRationales = null;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    deniedPermissions.add(permissions[i]);
                }
            }
        }

        // Empty grantResults, as in a cancelled request, leave the list empty and do not count
        // as granted.
        return grantResults.length > 0 && deniedPermissions.size() <= 0;
    }

    /**
     * 打开应用权限设置页
     */
    public void openAppSettings(Activity activity, int requestCode) {
        // Opens the system App info screen for the package named in the data URI.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.parse("package:" + activity.getPackageName());
        intent.setData(uri);
        if (intent.resolveActivity(activity.getPackageManager()) != null) {//打开前先判断是否有相关Activity
            // The result comes back to this activity's onActivityResult with the same requestCode.
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * 显示设置对话框
     */
    public void showSettingsDialog(Activity activity, int requestCode, final String[] permissions) {
        // The dialog's settings button calls openAppSettings with this activity and requestCode.
        AlertDialogs.showSettingDialog(activity, "权限异常，请重新设置", new AlertDialogs.SettingListener() {
            @Override
            public void onSettingClick() {
                openAppSettings(activity, requestCode);
            }
        });
    }
}
