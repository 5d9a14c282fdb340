/*
 * Keeps the device id and a JSON snapshot of the current DeviceInfo in shared preferences.
 * isSameDevice rebuilds the snapshot and compares its JSON text with the saved one. If
 * saveDeviceInfo has not run first, the comparison returns false.
 */
package com.ralvalor.reckon.function;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ralvalor.reckon.model.DeviceInfo;
import com.ralvalor.reckon.share.SharePrefUtil;

/**
 * 设备信息管理
 */
public class DeviceManager extends BaseManager {
    private static final Gson gson = new Gson();

    public static void saveDeviceID(Context context, String deviceId) {
        SharePrefUtil.saveString(context, "device_id", deviceId);
    }

    /**
     * 保存当前设备信息，用于判断是否为同一设备
     */
    public static void saveDeviceInfo(Context context) {
        SharePrefUtil.saveString(context, "device_info", gson.toJson(DeviceInfo.buildEntity(context)));
    }

    public static String getLocalDeviceID(Context context) {
        return SharePrefUtil.getString(context, "device_id", null);
    }

    public static boolean isExistDeviceID(Context context) {
        // Both null and empty count as no id.
        return !TextUtils.isEmpty(getLocalDeviceID(context));
    }

    public static boolean isSameDevice(Context context) {
        // This is an exact text comparison, so a change in any serialized field makes the devices
        // differ.
        return gson.toJson(DeviceInfo.buildEntity(context)).equals(SharePrefUtil.getString(context, "device_info", ""));
    }
}
