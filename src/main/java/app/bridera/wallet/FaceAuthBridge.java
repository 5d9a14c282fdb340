/*
 * Sends device details and a face image to the destroy endpoint through SignVerifier, then tells
 * an attached DigitalIdRefreshView to refresh on success or passes it the error code and message.
 * The open id comes from AppConfig2.userInfo, so that user info has to be set before
 * verifyFaceImage runs.
 */
package app.bridera.wallet;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import app.api.endpoints.ApiEndpoints;
import app.api.endpoints.AppConfig2;
import app.identity.auth.SignVerifier;
import app.identity.callback.DigitalIdAuthCallback;
import app.identity.callback.DigitalIdRefreshView;
import app.logging.DeviceUtils;
import app.ui.mvp.BasePresenter;

public class FaceAuthBridge extends BasePresenter<DigitalIdRefreshView> implements DigitalIdAuthCallback {
    public void verifyFaceImage(Context context, boolean showLoading, boolean dismissOnFinish, String reservedFirst, String reservedSecond, String faceImage) {
        try {
            JSONObject deviceInfo = new JSONObject();
            // Keys go in a different order than in DeviceFaceAuthBridge, but the four keys and the
            // fixed carrierTypeId of 1 are the same.
            deviceInfo.put("carrierTypeId", 1);
            deviceInfo.put("deviceId", DeviceUtils.getDeviceId(context));
            deviceInfo.put("deviceName", DeviceUtils.getDeviceName());
            deviceInfo.put("openId", AppConfig2.userInfo.getOpenId());
            JSONObject faceInfo = new JSONObject();
            faceInfo.put("userFaceImg", faceImage);
            // faceInfo travels as the extra object alongside deviceInfo; the two flags come from
            // the caller.
            SignVerifier.getInstance().requestSignAndDismiss(context, showLoading, dismissOnFinish, ApiEndpoints.destroy, deviceInfo, faceInfo, new SignVerifier.ObjectCallback() {
                @Override
                public void onSuccess(JSONObject data, JSONObject body) {
                    if (getView() != null) {
                        getView().refreshView();
                    }
                }

                @Override
                public void onError(String code, String message) {
                    if (getView() != null) {
                        getView().onViewRefreshResult(code, message);
                    }
                }
            });
        } catch (JSONException e) {
            // If building either object fails, no request is sent and the view gets no callback at
            // all.
            e.printStackTrace();
        }
    }
}
