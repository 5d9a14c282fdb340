package app.identity.callback;

import android.content.Context;

/**
 * 数字身份场景处理View回调
 */
public interface DigitalIdSceneView {

    void bindCarrierDevice(Context context, boolean showLoading, boolean dismissOnFinish, String unitSerno, String docType, String base64ImageDetail);
}
