/*
 * Posts the caller's JSON to the e-wallet balance query path under PathConfig.tempPath and reports
 * to a ResultCallback. The result is either accountBalance as a string via onMessage, or the error
 * code and message via onStatus.
 */
package app.bridera.wallet;

import android.content.Context;

import org.json.JSONObject;

import app.api.endpoints.PathConfig;
import app.identity.auth.SignVerifier;
import app.identity.callback.DictQueryTag;
import app.identity.callback.ResultCallback;
import app.ui.mvp.BasePresenter;

/**
 * Balance query for a ResultCallback. Results are dropped while getView() is null.
 */
public class WalletBalancePresenter extends BasePresenter<ResultCallback> implements DictQueryTag {
    @Override
    public void queryBalance(Context context, JSONObject jsonObjectRequest) {
        String url = PathConfig.tempPath+"api/payment/wallet/ewallet/balance/query";
        SignVerifier.getInstance().requestSignAndDismiss(context, true,true, url, jsonObjectRequest, null, new SignVerifier.ObjectCallback() {
            @Override
            public void onSuccess(JSONObject jsonSubData, JSONObject jsonOriginalRes) {
                // accountBalance is read with optString, so a missing field reaches onMessage as
                // an empty string. An IllegalStateException thrown inside this block, including
                // one thrown by the view, is printed rather than passed on.
                try {
                    if (getView() != null) {
                        getView().onMessage(jsonSubData.optString("accountBalance"));
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errorCode, String poMsg) {
                if (getView() != null) {
                    getView().onStatus(errorCode, poMsg);
                }
            }
        });
    }
}
