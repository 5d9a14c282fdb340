/*
 * Presenter that sends five server requests through the SignVerifier singleton and hands the
 * results to an attached DigitalIdCommonView. Each public method picks an endpoint from
 * ApiEndpoints, forwards the caller's JSON payload and supplies an ObjectCallback. The success
 * branch reads fields from the data object and the error branch passes the code and message
 * through. Results reach the view only if one is attached when the callback runs.
 */
package app.bridera.wallet;

import android.content.Context;

import org.json.JSONObject;

import app.api.endpoints.ApiEndpoints;
import app.identity.auth.SignVerifier;
import app.identity.callback.DigitalIdCommonView;
import app.identity.callback.DigitalIdPresenterView;
import app.ui.mvp.BasePresenter;

public class AuthorizationBridge extends BasePresenter<DigitalIdCommonView> implements DigitalIdPresenterView {
    public void queryAppInfo(Context context, JSONObject payload) {
        // Passes true then false as the two flags that requestAuth leaves to its caller. The null
        // before the callback means no extra JSON object goes with the payload, unlike in
        // requestAuthWithExtra.
        SignVerifier.getInstance().requestSignAndDismiss(context, true, false, ApiEndpoints.appInfoById, payload, null, new SignVerifier.ObjectCallback() {
            @Override
            public void onSuccess(JSONObject data, JSONObject body) {
                // optString yields an empty string for a missing key, so the view always gets
                // three non-null strings; the view call takes them as name, id, icon, not in the
                // order read here.
                String appIcon = data.optString("appIcon");
                String appName = data.optString("appName");
                String appId = data.optString("appId");
                // Guards against no view being attached when the callback runs; without it a null
                // getView() would throw a NullPointerException.
                if (getView() != null) {
                    getView().onAppInfoResult(appName, appId, appIcon);
                }
            }

            @Override
            public void onError(String code, String message) {
                if (getView() != null) {
                    getView().onAppInfoFailed(code, message);
                }
            }
        });
    }

    public void queryTerms(Context context, JSONObject payload) {
        // The flag pair here is false then true, the reverse of queryAppInfo.
        SignVerifier.getInstance().requestSignAndDismiss(context, false, true, ApiEndpoints.appTermInfos, payload, null, new SignVerifier.ObjectCallback() {
            @Override
            public void onSuccess(JSONObject data, JSONObject body) {
                if (getView() != null) {
                    getView().onTermsResult(data.optString("termsInfo"), data.optString("termsSourceInfo"));
                }
            }

            @Override
            public void onError(String code, String message) {
                if (getView() != null) {
                    getView().onTermsFailed(code, message);
                }
            }
        });
    }

    public void queryCheckAllState(Context context, JSONObject payload) {
        // isCheckAll is forwarded as a raw string, so the view does its own interpretation of the
        // value.
        SignVerifier.getInstance().requestSignAndDismiss(context, true, true, ApiEndpoints.medicalIsCheckAll, payload, null, new SignVerifier.ObjectCallback() {
            @Override
            public void onSuccess(JSONObject data, JSONObject body) {
                if (getView() != null) {
                    getView().onCheckAllStateResult(data.optString("isCheckAll"));
                }
            }

            @Override
            public void onError(String code, String message) {
                if (getView() != null) {
                    getView().onCheckAllStateFailed(code, message);
                }
            }
        });
    }

    /**
     * The two flags come from the caller and go straight to SignVerifier; success sends no data to
     * the view.
     */
    public void requestAuth(Context context, boolean showLoading, boolean dismissOnFinish, JSONObject payload) {
        SignVerifier.getInstance().requestSignAndDismiss(context, showLoading, dismissOnFinish, ApiEndpoints.appCheckAgree, payload, null, new SignVerifier.ObjectCallback() {
            @Override
            public void onSuccess(JSONObject data, JSONObject body) {
                if (getView() != null) {
                    getView().onAuthResult();
                }
            }

            @Override
            public void onError(String code, String message) {
                if (getView() != null) {
                    getView().onAuthFailed(code, message);
                }
            }
        });
    }

    /**
     * Same flow as requestAuth, but against a different endpoint and with extra sent as the second
     * JSON argument instead of null.
     */
    public void requestAuthWithExtra(Context context, boolean showLoading, boolean dismissOnFinish, JSONObject payload, JSONObject extra) {
        SignVerifier.getInstance().requestSignAndDismiss(context, showLoading, dismissOnFinish, ApiEndpoints.pcDeal, payload, extra, new SignVerifier.ObjectCallback() {
            @Override
            public void onSuccess(JSONObject data, JSONObject body) {
                if (getView() != null) {
                    getView().onAuthWithExtraResult();
                }
            }

            @Override
            public void onError(String code, String message) {
                if (getView() != null) {
                    getView().onAuthWithExtraFailed(code, message);
                }
            }
        });
    }
}
