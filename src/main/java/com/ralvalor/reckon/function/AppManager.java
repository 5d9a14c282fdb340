/*
 * Keeps the server-issued app id in shared preferences together with the app version that was
 * current when it was saved. saveAppID writes all three values, so isUpgrade can later compare the
 * running version against that snapshot to decide whether a new id is needed.
 */
package com.ralvalor.reckon.function;

import android.content.Context;
import android.text.TextUtils;

import com.ralvalor.reckon.model.AppInfo;
import com.ralvalor.reckon.share.SharePrefUtil;

/**
 * 应用配置信息管理
 */

public class AppManager extends BaseManager {

    /**
     * 判断本地是否存储了应用ID
     */
    public static boolean isExistAppID(Context context) {
        // A stored null or empty id both count as absent.
        return !TextUtils.isEmpty(SharePrefUtil.getString(context, "app_id", null));
    }

    /**
     * 将远程应用id保存到本地
     */
    public static void saveAppID(Context context, String appId) {
        SharePrefUtil.saveString(context, "app_id", appId);
        // Records the current version alongside the id, which becomes the baseline for isUpgrade.
        AppInfo appInfo = AppInfo.buildEntity(context);
        SharePrefUtil.saveInt(context, "app_version_code", appInfo.getAppVersionCode());
        SharePrefUtil.saveString(context, "app_version_name", appInfo.getAppVersionName());
    }

    /**
     * 获取本地存储的应用ID
     */
    public static String getLocalAppID(Context context) {
        return SharePrefUtil.getString(context, "app_id", null);
    }

    /**
     * 比较本地存的应用版本信息与当前应用版本信息是否相同
     */
    public static boolean isUpgrade(Context context) {
        AppInfo appInfo = AppInfo.buildEntity(context);
        int versionCode = appInfo.getAppVersionCode();
        String versionName = appInfo.getAppVersionName();
        // With nothing saved yet, these defaults make isUpgrade return true for any app whose
        // version code is not 0.
        int localVersionCode = SharePrefUtil.getInt(context, "app_version_code", 0);
        String localVersionName = SharePrefUtil.getString(context, "app_version_name", "");
        // A change in either the code or the name counts as an upgrade, in either direction.
        return !(versionCode == localVersionCode && versionName.equals(localVersionName));
    }
}
