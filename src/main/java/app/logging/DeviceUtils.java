/*
 * Reads the device's ANDROID_ID, and its manufacturer and model joined by one space.
 */
package app.logging;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * Device identity sent with gateway requests.
 */
public class DeviceUtils {

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null ANDROID_ID becomes "", so callers can send or concatenate it without a null
        // check.
        return id == null ? "" : id;
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }
}
