/*
 * Samples the battery level and wall-clock time together with the stored device and person ids.
 */
package com.ralvalor.reckon.model;

import android.content.Context;
import android.os.BatteryManager;

import com.ralvalor.reckon.share.SharePrefUtil;

/**
 * 设备状态
 */
public class DeviceState {
    private String deviceId;
    private String personId;
    private int battery;
    private long time;

    public static DeviceState buildEntity(Context context) {
        DeviceState state = new DeviceState();
        state.deviceId = SharePrefUtil.getString(context, "device_id", null);
        state.personId = SharePrefUtil.getString(context, "person_id", null);
        BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        // Capacity is the battery percentage. -1 marks that the battery service was unavailable.
        state.battery = bm == null ? -1 : bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        // Milliseconds since the epoch at sampling time.
        state.time = System.currentTimeMillis();
        return state;
    }
}
