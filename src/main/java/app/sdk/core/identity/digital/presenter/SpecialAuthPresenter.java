package app.sdk.core.identity.digital.presenter;

import android.content.Context;

import org.json.JSONObject;

import app.api.endpoints.ApiEndpoints;
import app.identity.auth.SignVerifier;
import app.identity.callback.DigitalIdSettingView;
import app.ui.mvp.BasePresenter;

/**
 * Switches the special authorisation of a scene on or off.
 */
public class SpecialAuthPresenter extends BasePresenter<DigitalIdSettingView> {

    /**
     * isAgree is the state asked for; it goes back to the view on success.
     */
    public void submitAuthorization(Context context, boolean showLoading, boolean dismissOnFinish, final boolean isAgree, JSONObject jsonObject, JSONObject file) {
        SignVerifier.getInstance().requestSignAndDismiss(context, showLoading, dismissOnFinish, ApiEndpoints.sceneAuthManage, jsonObject, file, new SignVerifier.ObjectCallback() {
            @Override
            public void onSuccess(JSONObject data, JSONObject body) {
                if (getView() != null) {
                    getView().setSettingEnabled(isAgree);
                }
            }

            @Override
            public void onError(String code, String message) {
                if (getView() != null) {
                    getView().onSettingResult(code, message);
                }
            }
        });
    }
}
