/*
 * Sends one signed request that binds this device as a carrier, using the endpoint held in
 * ApiEndpoints.unfrozen. The result goes to a DigitalIdLockView: refreshLockState on success, or
 * onLockStatusChanged with the error code and message on failure.
 */
package app.bridera.wallet;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import app.api.endpoints.ApiEndpoints;
import app.api.endpoints.AppConfig2;
import app.identity.auth.SignVerifier;
import app.identity.callback.DigitalIdLockView;
import app.identity.callback.DigitalIdSceneView;
import app.logging.DeviceUtils;
import app.ui.mvp.BasePresenter;

public class DeviceBindPresenter  extends BasePresenter<DigitalIdLockView> implements DigitalIdSceneView {
    /**
     * The body holds this device's id and name, the user's open id and a fixed carrierTypeId of 1.
     * base64ImageDetail goes under userFaceImg in the second JSON object. A JSONException while
     * building either object is printed, and no view method runs.
     */
    @Override
    public void bindCarrierDevice(Context context, boolean showLoading, boolean dismissOnFinish, String unitSerno, String docType, String base64ImageDetail) {
        try {
            JSONObject positionJson = new JSONObject();
            String requesturi = ApiEndpoints.unfrozen;
            positionJson.put("deviceId", DeviceUtils.getDeviceId(context));
            positionJson.put("openId", AppConfig2.userInfo.getOpenId());
            positionJson.put("deviceName", DeviceUtils.getDeviceName());
            positionJson.put("carrierTypeId",1);
            JSONObject positionJsonhead = new JSONObject();
            positionJsonhead.put("userFaceImg", base64ImageDetail);
            SignVerifier.getInstance().requestSignAndDismiss(context, showLoading, dismissOnFinish,  requesturi, positionJson, positionJsonhead, new SignVerifier.ObjectCallback() {
                @Override
                public void onSuccess(JSONObject jsonSubData, JSONObject jsonOriginalRes) {
                    if (getView() != null) {
                        getView().refreshLockState();
                    }
                }

                @Override
                public void onError(String errorCode, String poMsg) {
                    if (getView() != null) {
                        getView().onLockStatusChanged(errorCode, poMsg);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
