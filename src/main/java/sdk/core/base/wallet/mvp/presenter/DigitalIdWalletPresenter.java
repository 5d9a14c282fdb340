/*
 * Presenter for one wallet screen. Card binding comes in two forms. In the SMS-code form,
 * sendBindSms and resendBindSms issue codes and verifySmsCode reports the binding status. In the
 * partner form, bindCard then submitBindCard. Recharge, withdraw and payment follow. Each method
 * sends the caller's JSON body to one endpoint through the SignVerifier singleton and passes the
 * fields it picks from the reply to the attached view. All callbacks check getView() first, so a
 * reply that arrives with no view is dropped.
 */
package sdk.core.base.wallet.mvp.presenter;

import android.content.Context;

import com.lorriren.xaid.module.receive.bean.BrideRaWalletSendCodeEntity;

import org.json.JSONObject;

import app.api.endpoints.ApiEndpoints;
import app.api.endpoints.PathConfig;
import app.identity.auth.SignVerifier;
import app.identity.callback.DigitalIdWalletCodeView;
import app.ui.mvp.BasePresenter;

/**
 * Binding a bank card to the wallet (by SMS code, or through the partner's sign flow), and the
 * recharge, withdraw and payment that follow it on the same screen.
 */
public class DigitalIdWalletPresenter extends BasePresenter<DigitalIdWalletCodeView> {

    /**
     * 发送绑卡短信
     */
    public void sendBindSms(Context context, JSONObject jsonObject) {
        // Same endpoint as verifySmsCode. What the server does is decided by the caller's body,
        // not by the URL.
        String url = PathConfig.tempPath + "api/payment/wallet/ewallet/bind";
        SignVerifier.getInstance().requestSignAndDismiss(context, true, true, url, jsonObject, null, new SignVerifier.ObjectCallback() {
            @Override
            public void onSuccess(JSONObject data, JSONObject body) {
                // optString yields "" for a missing key, so absent serial numbers reach the view
                // as empty strings, not null.
                BrideRaWalletSendCodeEntity entity = new BrideRaWalletSendCodeEntity();
                entity.setSerialNo(data.optString("serialNo"));
                entity.setSmsSendNo(data.optString("smsSendNo"));
                entity.setCorpSerno(data.optString("corpSerno"));
                if (getView() != null) {
                    getView().onWalletCodeSent(entity);
                }
            }

            @Override
            public void onError(String code, String message) {
                if (getView() != null) {
                    // Send failures share onWalletCodeError with bindCard, so the view cannot tell
                    // the two apart by callback.
                    getView().onWalletCodeError(code, message);
                }
            }
        });
    }

    public void requestSmsCode(Context context, JSONObject jsonObject) {
        // Only an alias: requesting a code goes to the resend endpoint, not to the bind endpoint
        // used by sendBindSms.
        resendBindSms(context, jsonObject);
    }

    /**
     * 重发验证码; the new smsSendNo goes to the view.
     */
    public void resendBindSms(Context context, JSONObject jsonObject) {
        String url = PathConfig.tempPath + "api/payment/wallet/verifyCode/resend";
        SignVerifier.getInstance().requestSignAndDismiss(context, true, true, url, jsonObject, null, new SignVerifier.ObjectCallback() {
            @Override
            public void onSuccess(JSONObject data, JSONObject body) {
                if (getView() != null) {
                    // The view should replace any earlier smsSendNo with this one, since it comes
                    // from the newest code.
                    getView().onWalletCodeResent(data.optString("smsSendNo"));
                }
            }

            @Override
            public void onError(String code, String message) {
                if (getView() != null) {
                    getView().onResendCodeFailed(code, message);
                }
            }
        });
    }

    /**
     * 校验绑卡验证码; bindStatus "1" bound, "2" pending, "3" failed.
     */
    public void verifySmsCode(Context context, JSONObject jsonObject) {
        // Same URL as sendBindSms. The body sent with the entered code is what makes this a
        // verification.
        String url = PathConfig.tempPath + "api/payment/wallet/ewallet/bind";
        SignVerifier.getInstance().requestSignAndDismiss(context, true, true, url, jsonObject, null, new SignVerifier.ObjectCallback() {
            @Override
            public void onSuccess(JSONObject data, JSONObject body) {
                if (getView() != null) {
                    // The raw status string is passed on, and "" when the reply lacks bindStatus.
                    getView().onBindStatusResult(data.optString("bindStatus"));
                }
            }

            @Override
            public void onError(String code, String message) {
                if (getView() != null) {
                    getView().onBindCardFailed(code, message);
                }
            }
        });
    }

    /**
     * 签约短信; the view keeps umsMsgNo for submitBindCard.
     */
    public void bindCard(Context context, JSONObject jsonObject) {
        String url = PathConfig.tempPath + "api/payment/wallet/nspay/sendSms";
        SignVerifier.getInstance().requestSignAndDismiss(context, true, true, url, jsonObject, null, new SignVerifier.ObjectCallback() {
            @Override
            public void onSuccess(JSONObject data, JSONObject body) {
                if (getView() != null) {
                    // umsMsgNo is "" if the reply omits it.
                    getView().onBindCardCodeSent(data.optString("umsMsgNo"));
                }
            }

            @Override
            public void onError(String code, String message) {
                if (getView() != null) {
                    getView().onWalletCodeError(code, message);
                }
            }
        });
    }

    /**
     * 签约; the signNo goes to the view.
     */
    public void submitBindCard(Context context, JSONObject jsonObject) {
        String url = PathConfig.tempPath + "api/payment/wallet/nspay/sign";
        SignVerifier.getInstance().requestSignAndDismiss(context, true, true, url, jsonObject, null, new SignVerifier.ObjectCallback() {
            @Override
            public void onSuccess(JSONObject data, JSONObject body) {
                if (getView() != null) {
                    // signNo identifies the signed card agreement for the steps that follow.
                    getView().onCardSigned(data.optString("signNo"));
                }
            }

            @Override
            public void onError(String code, String message) {
                if (getView() != null) {
                    getView().onSignCardFailed(code, message);
                }
            }
        });
    }

    /**
     * 充值; the result code goes to the view, with corpSerno when it is "4068".
     */
    public void recharge(Context context, JSONObject jsonObject) {
        String url = PathConfig.tempPath + "api/payment/wallet/ewallet/recharge";
        // This uses the JSON callback so the business code and message reach the view on success,
        // not just the data.
        SignVerifier.getInstance().requestSignWithJsonCallback(context, true, true, url, jsonObject, null, new SignVerifier.JsonCallback() {
            @Override
            public void onSuccess(String code, String msg, JSONObject data, JSONObject body) {
                // The serial number is read only for code "4068". Any other code gets "", so the
                // view must check the code and not rely on corpSerno alone.
                String corpSerno = "4068".equals(code) ? data.optString("corpSerno") : "";
                if (getView() != null) {
                    getView().onRechargeResult(code, msg, corpSerno);
                }
            }

            @Override
            public void onError(String code, String message) {
                if (getView() != null) {
                    // Recharge, withdraw and pay failures all share onWalletTradeFailed.
                    getView().onWalletTradeFailed(code, message);
                }
            }
        });
    }

    /**
     * 提现; the result code goes to the view, with corpSerno when it is "4068".
     */
    public void withdraw(Context context, JSONObject jsonObject) {
        String url = PathConfig.tempPath + "api/payment/wallet/ewallet/withdraw";
        SignVerifier.getInstance().requestSignWithJsonCallback(context, true, true, url, jsonObject, null, new SignVerifier.JsonCallback() {
            @Override
            public void onSuccess(String code, String msg, JSONObject data, JSONObject body) {
                // Same rule as recharge: corpSerno is filled only when the code is "4068".
                String corpSerno = "4068".equals(code) ? data.optString("corpSerno") : "";
                if (getView() != null) {
                    getView().onWithdrawResult(code, msg, corpSerno);
                }
            }

            @Override
            public void onError(String code, String message) {
                if (getView() != null) {
                    getView().onWalletTradeFailed(code, message);
                }
            }
        });
    }

    /**
     * 收银台支付 with the card just bound.
     */
    public void requestPay(Context context, JSONObject jsonObject) {
        // This is the only method whose URL comes from ApiEndpoints and not from
        // PathConfig.tempPath.
        SignVerifier.getInstance().requestSignAndDismiss(context, true, true, ApiEndpoints.payDeskPay, jsonObject, null, new SignVerifier.ObjectCallback() {
            @Override
            public void onSuccess(JSONObject data, JSONObject body) {
                if (getView() != null) {
                    // The whole data object is handed over, so the view parses the pay fields
                    // itself.
                    getView().onPayRequestResult(data);
                }
            }

            @Override
            public void onError(String code, String message) {
                if (getView() != null) {
                    getView().onWalletTradeFailed(code, message);
                }
            }
        });
    }
}
