/*
 * Builds a device-description object and a face-image object, sends both to the frozen endpoint
 * through SignVerifier, and reports the outcome to an attached ContinueCallback view. The device
 * object draws on DeviceUtils and on the open id held in AppConfig2.userInfo, so that user info
 * has to be set before verifyFace is called.
 */
package app.bridera.wallet;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import app.api.endpoints.ApiEndpoints;
import app.api.endpoints.AppConfig2;
import app.identity.auth.SignVerifier;
import app.identity.callback.CallbackTag;
import app.identity.callback.ContinueCallback;
import app.logging.DeviceUtils;
import app.ui.mvp.BasePresenter;

public class DeviceFaceAuthBridge extends BasePresenter<ContinueCallback> implements CallbackTag {
    public void verifyFace(Context context, boolean showLoading, boolean dismissOnFinish, String reservedFirst, String reservedSecond, String faceImage) {
        try {
            JSONObject deviceInfo = new JSONObject();
            deviceInfo.put("deviceId", DeviceUtils.getDeviceId(context));
            deviceInfo.put("openId", AppConfig2.userInfo.getOpenId());
            deviceInfo.put("deviceName", DeviceUtils.getDeviceName());
            // carrierTypeId is the fixed value 1 on every call, not derived from the device.
            deviceInfo.put("carrierTypeId", 1);
            JSONObject faceInfo = new JSONObject();
            faceInfo.put("userFaceImg", faceImage);
            // deviceInfo goes as the main payload and faceInfo as the extra object; the caller's
            // two flags pass through unchanged.
            SignVerifier.getInstance().requestSignAndDismiss(context, showLoading, dismissOnFinish, ApiEndpoints.frozen, deviceInfo, faceInfo, new SignVerifier.ObjectCallback() {
                @Override
                public void onSuccess(JSONObject data, JSONObject body) {
                    if (getView() != null) {
                        getView().onFrozen();
                    }
                }

                @Override
                public void onError(String code, String message) {
                    if (getView() != null) {
                        getView().onFreezeFailed(code, message);
                    }
                }
            });
        } catch (JSONException e) {
            // A JSONException from any put skips the request entirely, so neither onFrozen nor
            // onFreezeFailed is called.
            e.printStackTrace();
        }
    }
}
