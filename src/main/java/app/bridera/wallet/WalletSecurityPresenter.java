/*
 * Sends two signed settings requests and reports to a ReceiveCallback. querySecurityState reads
 * the enablestates flag for onToggled, with errors going to onReceived. unbindBankCard posts to
 * the bank-card unbinding path and calls onFinished without reading the reply, with errors going
 * to onError. Both build their URL from PathConfig.tempPath, forward the caller's JSON unchanged
 * and pass true for both loading flags.
 */
package app.bridera.wallet;

import android.content.Context;

import org.json.JSONObject;

import app.api.endpoints.PathConfig;
import app.identity.auth.SignVerifier;
import app.identity.callback.DigitalIdSettingCallback;
import app.identity.callback.ReceiveCallback;
import app.ui.mvp.BasePresenter;

/**
 * Security-code and bank-card settings for a ReceiveCallback. A null getView() means the result
 * is dropped.
 */
public class WalletSecurityPresenter extends BasePresenter<ReceiveCallback> implements DigitalIdSettingCallback {
    /**
     * Uses the same path and field as WalletPaymentPresenter.querySecurityCodeState. A missing
     * enablestates reaches onToggled as false.
     */
    @Override
    public void querySecurityState(Context context, JSONObject jsonObjectRequest) {
        String url = PathConfig.tempPath+"api/payment/wallet/security/securityCodeState/query";
        SignVerifier.getInstance().requestSignAndDismiss(context, true,true,url, jsonObjectRequest, null, new SignVerifier.ObjectCallback() {
            @Override
            public void onSuccess(JSONObject jsonSubData, JSONObject jsonOriginalRes) {
                if (getView() != null) {
                    getView().onToggled(jsonSubData.optBoolean("enablestates"));
                }
            }

            @Override
            public void onError(String errorCode, String poMsg) {
                if (getView() != null) {
                    getView().onReceived(errorCode, poMsg);
                }
            }
        });
    }



    @Override
    public void unbindBankCard(Context context, JSONObject jsonObjectRequest) {
        String url = PathConfig.tempPath+"api/payment/wallet/bankcard/unbinging";
        SignVerifier.getInstance().requestSignAndDismiss(context, true,true, url, jsonObjectRequest, null, new SignVerifier.ObjectCallback() {
            @Override
            public void onSuccess(JSONObject jsonSubData, JSONObject jsonOriginalRes) {
                if (getView() != null) {
                    getView().onFinished();
                }
            }

            @Override
            public void onError(String errorCode, String poMsg) {
                if (getView() != null) {
                    getView().onError(errorCode, poMsg);
                }
            }
        });
    }
}
