/*
 * Sends the lock setting to scLockConfig as a signed request, with both flags set to true. On
 * success the view's resetCode is called; on failure the server's code and message go to
 * onCodeResult.
 */
package app.common.core.identity.module.presenter;

import android.content.Context;

import org.json.JSONObject;

import app.api.endpoints.ApiEndpoints;
import app.identity.auth.SignVerifier;
import app.identity.callback.DigitalIdCodeView;
import app.ui.mvp.BasePresenter;

/**
 * Saves the safe lock setting (lockStatus "1" on, "2" off).
 */
public class DigitalIdCodePresenter extends BasePresenter<DigitalIdCodeView> {

    public void submit(Context context, JSONObject jsonObject) {
        SignVerifier.getInstance().requestSignAndDismiss(context, true, true, ApiEndpoints.scLockConfig, jsonObject, null, new SignVerifier.ObjectCallback() {
            @Override
            public void onSuccess(JSONObject data, JSONObject body) {
                if (getView() != null) {
                    getView().resetCode();
                }
            }

            @Override
            public void onError(String code, String message) {
                if (getView() != null) {
                    getView().onCodeResult(code, message);
                }
            }
        });
    }
}
