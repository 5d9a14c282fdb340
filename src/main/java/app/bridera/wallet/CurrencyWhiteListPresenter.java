/*
 * Sends two signed requests about the currency white list and passes the results to a
 * DigitalIdWhiteListView, forwarding the caller's JSON unchanged. queryWhiteListStatus posts to
 * the phone-number check endpoint and maps four string fields of the reply into a
 * BrideRaCurrencyWhiteListStatusEntity. queryWalletRegistration posts to the protocol-cancel
 * endpoint, and on success it only calls refreshWhiteList. Any new status is therefore left to a
 * later query.
 */
package app.bridera.wallet;

import android.content.Context;

import com.lorriren.xaid.module.receive.bean.BrideRaCurrencyWhiteListStatusEntity;

import org.json.JSONObject;

import app.api.endpoints.ApiEndpoints;
import app.identity.auth.SignVerifier;
import app.identity.callback.DigitalIdBaseView;
import app.identity.callback.DigitalIdWhiteListView;
import app.ui.mvp.BasePresenter;

/**
 * White-list and wallet-registration queries. Both error paths report through onWhiteListFailed.
 */
public class CurrencyWhiteListPresenter extends BasePresenter<DigitalIdWhiteListView> implements DigitalIdBaseView {
    /**
     * Only showLoading is chosen by the caller; the second flag passed to SignVerifier is always
     * true here.
     */
    @Override
    public void queryWhiteListStatus(Context context, JSONObject jsonObjectRequest, boolean showLoading) {
        SignVerifier.getInstance().requestSignAndDismiss(context, showLoading, true, ApiEndpoints.digiPhoneNoCheck, jsonObjectRequest, null, new SignVerifier.ObjectCallback() {
            @Override
            public void onSuccess(JSONObject jsonSubData, JSONObject jsonOriginalRes) {
                if (getView() != null) {
                    // The entity is built only when getView() is non-null, and missing fields
                    // arrive as "". WalletStatusPresenter2 parses this endpoint the same way, so
                    // keep the two field lists in step.
                    BrideRaCurrencyWhiteListStatusEntity brideRaCurrencyWhiteListStatus = new BrideRaCurrencyWhiteListStatusEntity();
                    brideRaCurrencyWhiteListStatus.isWhiteUser = jsonSubData.optString("isWhiteUser");
                    brideRaCurrencyWhiteListStatus.isRegister = jsonSubData.optString("isRegister");
                    brideRaCurrencyWhiteListStatus.maskedWalletId = jsonSubData.optString("maskedWalletId");
                    brideRaCurrencyWhiteListStatus.decpWalletId = jsonSubData.optString("decpWalletId");
                    getView().onWhiteListStatus(brideRaCurrencyWhiteListStatus);
                }
            }

            @Override
            public void onError(String errorCode, String poMsg) {
                if (getView() != null) {
                    getView().onWhiteListFailed(errorCode, poMsg);
                }
            }
        });
    }

    /**
     * Loading is always requested. The reply body is not read, so a success only triggers
     * refreshWhiteList.
     */
    @Override
    public void queryWalletRegistration(Context context, JSONObject jsonObjectRequest) {
        SignVerifier.getInstance().requestSignAndDismiss(context, true, true, ApiEndpoints.digiProtocolCancel, jsonObjectRequest, null, new SignVerifier.ObjectCallback() {
            @Override
            public void onSuccess(JSONObject jsonSubData, JSONObject jsonOriginalRes) {
                if (getView() != null) {
                    getView().refreshWhiteList();
                }
            }

            @Override
            public void onError(String errorCode, String poMsg) {
                if (getView() != null) {
                    getView().onWhiteListFailed(errorCode, poMsg);
                }
            }
        });
    }
}
