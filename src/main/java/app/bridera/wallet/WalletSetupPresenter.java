/*
 * Submits the wallet setup form to ApiEndpoints.pubgoManagePay through SignVerifier, with both
 * flags true, and tells the submit view the outcome.
 */
package app.bridera.wallet;

import android.content.Context;

import org.json.JSONObject;

import app.api.endpoints.ApiEndpoints;
import app.identity.auth.SignVerifier;
import app.identity.callback.DigitalIdRecordCallback;
import app.identity.callback.DigitalIdSubmitView;
import app.ui.mvp.BasePresenter;

/**
 * 电子钱包提交业务协调器。
 */
public class WalletSetupPresenter extends BasePresenter<DigitalIdSubmitView> implements DigitalIdRecordCallback {

    /**
     * 调用pubgoManagePay接口，成功后通知视图。
     */
    public void submitWalletSetup(Context context , JSONObject jsonObject){
        // WalletStatusPresenter.submitWalletOpen uses the same endpoint but reacts to success
        // differently.
        SignVerifier.getInstance().requestSignAndDismiss(context, true, true, ApiEndpoints.pubgoManagePay, jsonObject, null, new SignVerifier.ObjectCallback() {
            @Override
            public void onSuccess(JSONObject response, JSONObject request) {
                // The reply body is not read; any success just triggers submitForm on the view, if
                // one is attached.
                if(getView() != null) {
                    getView().submitForm();
                }
            }

            @Override
            public void onError(String code, String message) {
                if(getView() != null) {
                    getView().onSubmitResult(code, message);
                }
            }
        });
    }
}
