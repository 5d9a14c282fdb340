/*
 * Samples this process's memory and network use at one moment, with the stored person, device and
 * app ids, in one buildEntity call.
 */
package com.ralvalor.reckon.model;

import android.content.Context;
import android.net.TrafficStats;
import android.os.Process;

import com.ralvalor.reckon.share.SharePrefUtil;

/**
 * 应用占用资源信息
 */
public class AppResUsed {
    private String personId;
    private String deviceId;
    private String appId;
    private long memoryUsed;
    private long rxBytes;
    private long txBytes;
    private long time;

    public static AppResUsed buildEntity(Context context) {
        AppResUsed used = new AppResUsed();
        // Each id is null when that key was never saved.
        used.personId = SharePrefUtil.getString(context, "person_id", null);
        used.deviceId = SharePrefUtil.getString(context, "device_id", null);
        used.appId = SharePrefUtil.getString(context, "app_id", null);
        Runtime rt = Runtime.getRuntime();
        // Heap bytes in use by this VM: for example, 64 MB total minus 24 MB free gives 40 MB.
        used.memoryUsed = rt.totalMemory() - rt.freeMemory();
        // Both counters are cumulative byte totals for the app's uid, not amounts since the last
        // sample.
        used.rxBytes = TrafficStats.getUidRxBytes(Process.myUid());
        used.txBytes = TrafficStats.getUidTxBytes(Process.myUid());
        used.time = System.currentTimeMillis();
        return used;
    }
}
