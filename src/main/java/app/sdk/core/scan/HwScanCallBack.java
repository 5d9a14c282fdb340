package app.sdk.core.scan;

import android.content.Context;

import com.huawei.hms.ml.scan.HmsScan;

/**
 * Result of the scan screen: errorCode is Activity.RESULT_OK (-1) with the scanned code, or -2
 * with a null scan when the picture could not be decoded.
 */
public interface HwScanCallBack {
    boolean onScanResult(Context context, HmsScan scan, int errorCode);
}
