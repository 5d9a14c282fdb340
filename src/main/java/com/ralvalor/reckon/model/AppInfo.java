/*
 * Snapshot of the running app's identity for stats reporting, built in one call by buildEntity
 * from stored prefs and the package manager.
 */
package com.ralvalor.reckon.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.ralvalor.reckon.share.SharePrefUtil;

/**
 * 应用信息
 */
public class AppInfo {
    private String deviceId;
    private String packageName;
    private String appName;
    private int appVersionCode;
    private String appVersionName = "";

    public static AppInfo buildEntity(Context context) {
        AppInfo info = new AppInfo();
        // Null when no "device_id" has been saved through SharePrefUtil yet.
        info.deviceId = SharePrefUtil.getString(context, "device_id", null);
        info.packageName = context.getPackageName();
        // loadLabel gives the app's label as a CharSequence, and String.valueOf turns it into
        // plain text.
        info.appName = String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(info.packageName, 0);
            info.appVersionCode = pi.versionCode;
            if (pi.versionName != null)
                info.appVersionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return info;
    }

    public int getAppVersionCode() {
        return appVersionCode;
    }

    public String getAppVersionName() {
        return appVersionName;
    }
}
