// Stand-in for the ICBC BAS face SDK's BASFaceHelper (an AAR with native code no registry serves):
// starts the capture screen with the config and hands the screen's result to the caller's
// callback.
package com.icbc.bas.face.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.icbc.bas.face.base.Result;
import com.icbc.bas.face.defines.ILiveCheckCallback;
import com.icbc.bas.face.main.BASFaceConfig;

public class BASFaceHelper {
    public static final String EXTRA_CONFIG = "bas_face_config";
    private static final BASFaceHelper INSTANCE = new BASFaceHelper();
    private ILiveCheckCallback callback;

    public static BASFaceHelper getInstance() {
        return INSTANCE;
    }

    public void startLiveCheckService(Activity activity, Class<? extends Activity> uiClass, BASFaceConfig config,
                                      int requestCode, ILiveCheckCallback callback) {
        this.callback = callback;
        Intent intent = new Intent(activity, uiClass).putExtra(EXTRA_CONFIG, config.getJson());
        activity.startActivityForResult(intent, requestCode);
    }

    /** Called by the capture screen once it has an image or has failed. */
    public void onCaptureResult(Context context, Result result) {
        ILiveCheckCallback cb = callback;
        callback = null;
        if (cb != null) {
            cb.onCaptureSuccess(context, result);
        }
    }
}
