/*
 * Presenter for five signed requests that all report to one DigitalIdOrderView. Four go through
 * requestSignAndDismiss with an ObjectCallback and map named fields of the response data onto view
 * methods. submitPayOrder uses requestSignWithJsonCallback instead; its success callback also
 * carries the server code and message and forwards the raw data object. Every call passes true for
 * both flags and null as the extra object.
 */
package app.bridera.wallet;

import android.content.Context;

import org.json.JSONObject;

import app.api.endpoints.ApiEndpoints;
import app.identity.auth.SignVerifier;
import app.identity.callback.DigitalIdOrderView;
import app.identity.callback.DigitalIdWhiteListCallback;
import app.ui.mvp.BasePresenter;

public class SignBridge extends BasePresenter<DigitalIdOrderView> implements DigitalIdWhiteListCallback {
    public void startSign(Context context, JSONObject payload) {
        SignVerifier.getInstance().requestSignAndDismiss(context, true, true, ApiEndpoints.digiWhiteListSave, payload, null, new SignVerifier.ObjectCallback() {
            @Override
            public void onSuccess(JSONObject data, JSONObject body) {
                if (getView() != null) {
                    // Success from digiWhiteListSave sends no fields to the view; dismissScene is
                    // the whole reaction.
                    getView().dismissScene();
                }
            }

            @Override
            public void onError(String code, String message) {
                if (getView() != null) {
                    // onSceneCancel is also the failure route for queryCertInfo and
                    // queryWalletVerify, so the view cannot tell from the method alone which
                    // request failed.
                    getView().onSceneCancel(code, message);
                }
            }
        });
    }

    public void submitPayOrder(Context context, JSONObject payload) {
        SignVerifier.getInstance().requestSignWithJsonCallback(context, true, true, ApiEndpoints.digiTokenPay, payload, null, new SignVerifier.JsonCallback() {
            @Override
            public void onSuccess(String code, String message, JSONObject data, JSONObject body) {
                if (getView() != null) {
                    // Code and message arrive on success too and are forwarded with data unparsed,
                    // leaving the view to decide what each code means.
                    getView().onSceneJsonResult(code, message, data);
                }
            }

            @Override
            public void onError(String code, String message) {
                if (getView() != null) {
                    getView().onPayOrderFailed(code, message);
                }
            }
        });
    }

    public void querySignStatus(Context context, JSONObject payload) {
        SignVerifier.getInstance().requestSignAndDismiss(context, true, true, ApiEndpoints.freepaySign, payload, null, new SignVerifier.ObjectCallback() {
            @Override
            public void onSuccess(JSONObject data, JSONObject body) {
                if (getView() != null) {
                    // The four strings are read in an order that has to match onSignStatusResult's
                    // parameters; a missing key becomes an empty string.
                    getView().onSignStatusResult(
                            data.optString("signStatus"),
                            data.optString("signMessage"),
                            data.optString("cardId"),
                            data.optString("signNo"));
                }
            }

            @Override
            public void onError(String code, String message) {
                if (getView() != null) {
                    // Failures here go to onSceneUpdate rather than onSceneCancel, unlike the
                    // neighbouring queries.
                    getView().onSceneUpdate(code, message);
                }
            }
        });
    }

    public void queryCertInfo(Context context, JSONObject payload) {
        SignVerifier.getInstance().requestSignAndDismiss(context, true, true, ApiEndpoints.digitalUserInfoQuery, payload, null, new SignVerifier.ObjectCallback() {
            @Override
            public void onSuccess(JSONObject data, JSONObject body) {
                if (getView() != null) {
                    // Arguments go as cert number, phone, user name; since all three are strings,
                    // swapping keys would misroute values with no compile error.
                    getView().onSceneCheck(
                            data.optString("certNo"),
                            data.optString("mobilePhone"),
                            data.optString("userName"));
                }
            }

            @Override
            public void onError(String code, String message) {
                if (getView() != null) {
                    getView().onSceneCancel(code, message);
                }
            }
        });
    }

    public void queryWalletVerify(Context context, JSONObject payload) {
        SignVerifier.getInstance().requestSignAndDismiss(context, true, true, ApiEndpoints.freepaySignRequest, payload, null, new SignVerifier.ObjectCallback() {
            @Override
            public void onSuccess(JSONObject data, JSONObject body) {
                if (getView() != null) {
                    // All four values, walletToken included, are passed as plain strings in the
                    // order verifyInfo, walletToken, orderId, maskedWalletId.
                    getView().onSceneResult(
                            data.optString("verifyInfo"),
                            data.optString("walletToken"),
                            data.optString("orderId"),
                            data.optString("maskedWalletId"));
                }
            }

            @Override
            public void onError(String code, String message) {
                if (getView() != null) {
                    getView().onSceneCancel(code, message);
                }
            }
        });
    }
}
