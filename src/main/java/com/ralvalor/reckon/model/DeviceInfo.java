/*
 * Collects fixed hardware and OS facts in one buildEntity call: the Android id, Build fields and
 * total RAM.
 */
package com.ralvalor.reckon.model;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.ralvalor.reckon.device.MemoryUtils;

/**
 * 设备信息
 */
public class DeviceInfo {
    private String androidId;
    private String brand;
    private String model;
    private String manufacturer;
    private String osVersion;
    private int sdkInt;
    private String totalRam;

    public static DeviceInfo buildEntity(Context context) {
        DeviceInfo info = new DeviceInfo();
        // The Android id is read from secure settings and can differ between apps signed with
        // different keys.
        info.androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        info.brand = Build.BRAND;
        info.model = Build.MODEL;
        info.manufacturer = Build.MANUFACTURER;
        info.osVersion = Build.VERSION.RELEASE;
        info.sdkInt = Build.VERSION.SDK_INT;
        // Total RAM is kept as the string that MemoryUtils formats.
        info.totalRam = MemoryUtils.getTotalRAM();
        return info;
    }
}
