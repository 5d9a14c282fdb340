/*
 * Handles the wallet security password: querying whether it is enabled, showing the password and
 * confirm dialogs, and running the identity check that comes before resetting or changing it.
 * Dialog events and the lock prompt lead into startVerification, which asks the live FaceVerifier
 * for the process configuration and, when an image comes back, uploads it through
 * FaceVerifier.uploadFaceImage. The singleton keeps the current dialogs, process code and
 * ResultCallback in fields that later asynchronous callbacks read, so the most recent call decides
 * where results go. Call getInstance before each use, since it refreshes the static userInfo that
 * querySecurityCodeState reads.
 */
package app.identity.auth;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.lorriren.xaid.module.receive.bean.BrideRaReceiveUserInfoEntity;
import com.lorriren.xaid.module.receive.view.dialog.password.LicenseLoginDialog;

import app.api.endpoints.AppConfig2;
import app.api.endpoints.PathConfig;
import dialog.AlertDialogs;
import app.logging.PreferenceHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc: 密码管理
 */
public class PayPasswordManager {
    /**
     * Kept so dismissDialogs can close whichever dialog is still showing; loginDialog is cleared
     * on the verify, forgot-password and error events.
     */
    private LicenseLoginDialog loginDialog, lockDialog;
    /**
     * Set by startVerification and read when the face result or upload arrives, so onStepChanged
     * reports the code of the latest verification.
     */
    private int processCode;
    private ResultCallback resultCallback;
    /**
     * Static copy of AppConfig2.userInfo, overwritten on every getInstance call.
     */
    private static BrideRaReceiveUserInfoEntity userInfo;

    private static class PayPasswordManagerHolder {
        private static final PayPasswordManager instance = new PayPasswordManager();

        private static PayPasswordManager getInstance() {
            return instance;
        }
    }

    public static PayPasswordManager getInstance() {
        userInfo = AppConfig2.userInfo;
        return PayPasswordManagerHolder.getInstance();
    }

    private PayPasswordManager() {
    }

    /**
     * Sends the user's openId; on success it stores enablestates under the safePwdStatus
     * preference before notifying, and an absent field is read as false.
     */
    public void querySecurityCodeState(Context context, boolean showLoading, boolean autoHide, final QueryCallback listener) {
        JSONObject request = new JSONObject();
        try {
            request.put("openId", userInfo.getOpenId());
            SignVerifier.getInstance().requestSignAndDismiss(context, showLoading, autoHide,
                    PathConfig.tempPath + "api/payment/wallet/security/securityCodeState/query", request, null,
                    new SignVerifier.ObjectCallback() {
                        @Override
                        public void onSuccess(JSONObject result, JSONObject request) {
                            boolean safePwdStatus = result.optBoolean("enablestates");
                            PreferenceHelper.getInstance().put("safePwdStatus", safePwdStatus);
                            if (listener != null) {
                                listener.onQueryResult(safePwdStatus);
                            }
                        }

                        @Override
                        public void onError(String code, String msg) {
                            if (listener != null) {
                                listener.onQueryFailed(msg, code);
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each dialog event is forwarded to a listener method: verify success to onDialogCancelled,
     * forgot password to onForgotPassword and then verification with code 21, error to
     * onPasswordSubmitted and then the locked dialog with the event's timestamp, and cancel to
     * onDialogShown.
     */
    public void showLoginDialog(Activity activity, ResultCallback callback, DialogListener listener) {
        resultCallback = callback;
        loginDialog = new LicenseLoginDialog(activity, true, new LicenseLoginDialog.DialogCallback() {
            @Override
            public void onVerifySuccess() {
                if (listener != null) {
                    listener.onDialogCancelled();
                }
                loginDialog = null;
            }

            @Override
            public void onForgotPassword() {
                loginDialog = null;
                if (listener != null) {
                    listener.onForgotPassword();
                }
                startVerification(activity, 21, callback);
            }

            @Override
            public void onError(String timestamp) {
                loginDialog = null;
                if (listener != null) {
                    listener.onPasswordSubmitted();
                }
                showLockedDialog(activity, timestamp, callback);
            }

            @Override
            public void onCancel() {
                if (listener != null) {
                    listener.onDialogShown();
                }
            }

            @Override
            public void onSetSuccess() {

            }
        }, false);
        loginDialog.show();
    }

    public void showConfirmDialog(Activity activity, ConfirmCallback callback) {
        // Events are mapped as follows: cancel calls callback.onConfirm, set-success calls
        // callback.onCancel, and the other events are ignored.
        lockDialog = new LicenseLoginDialog(activity, false, new LicenseLoginDialog.DialogCallback() {
            @Override
            public void onVerifySuccess() {

            }

            @Override
            public void onForgotPassword() {

            }

            @Override
            public void onError(String seconds) {

            }

            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onConfirm();
                }
            }

            @Override
            public void onSetSuccess() {
                if (callback != null) {
                    callback.onCancel();
                }
            }
        }, false);
        lockDialog.show();
    }

    public void dismissDialogs() {
        if (loginDialog != null && loginDialog.isShowing()) {
            loginDialog.dismiss();
        }
        if (lockDialog != null && lockDialog.isShowing()) {
            lockDialog.dismiss();
        }
    }

    private void showLockedDialog(final Activity activity, String timestamp, ResultCallback callback) {
        resultCallback = callback;
        // Confirming starts verification with code 21; cancelling reports onSuccess to the
        // callback.
        AlertDialogs.createPopupDialog(activity,
                "安全密码已锁定，请3小时后再试", true, "忘记密码", "取消", false, new AlertDialogs.ConfirmCancelListener() {
                    @Override
                    public void onConfirm() {
                        startVerification(activity, 21, callback);
                    }

                    @Override
                    public void onCancel() {
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }
                });
    }

    /**
     * Codes 21 and 22 select forgot-password and ewallet-setting with face required; 23 sets the
     * flow texts and keeps the default ewallet-purse without requiring a face; 32 keeps
     * ewallet-purse with a face required; any other code sends a null processEn, which org.json
     * drops from the request.
     */
    public void startVerification(final Activity activity, int code, final ResultCallback callback) {
        processCode = code;
        resultCallback = callback;
        boolean faceRequired = false;
        String processEn = "ewallet-purse";

        try {
            if (21 == code) {
                // 修改或重置密码
                faceRequired = true;
                processEn = "forgot-password";
            } else if (22 == code) {
                // 钱包设置
                faceRequired = true;
                processEn = "ewallet-setting";
            } else if (23 == code) {
                // 开通零钱包
                app.face.live.FaceVerifier.getInstance().setFlow(true, "开通零钱包", "需要本人进行身份验证");
            } else if (32 == code) {
                // 沿用默认的 ewallet-purse 流程，需要人脸
                faceRequired = true;
            } else {
                processEn = null;
            }

            JSONObject faceRequest = new JSONObject();
            faceRequest.put("processEn", processEn);
            // 获取业务类型配置
            app.face.live.FaceVerifier.getInstance().queryFaceConfig(activity, faceRequest, new app.face.live.FaceVerifier.FaceResultCallback() {
                @Override
                public void onResult(boolean required, String imagePath, boolean isReal, String instanceId, String errorMsg) {
                    // Required with an image uploads it; required without one moves straight to
                    // onStepChanged; not required reports onFailure with errorMsg and instanceId.
                    // The callback is read from the field, not the argument, so a newer call's
                    // callback receives this result.
                    if (required) {
                        // 需要做活体
                        if (!TextUtils.isEmpty(imagePath)) {
                            startFaceVerifyFor(isReal, imagePath, activity);
                        } else {
                            SignVerifier.getInstance().dismissLoading();
                            if (resultCallback != null) {
                                resultCallback.onStepChanged(processCode);
                            }
                        }
                    } else {
                        // 活体结果考核异常
                        SignVerifier.getInstance().dismissLoading();
                        if (resultCallback != null) {
                            resultCallback.onFailure(errorMsg, instanceId);
                        }
                    }
                }
            }, faceRequired);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads as the signed-in user with no openId or order number, showing loading only for a
     * real-person check; success advances to onStepChanged with the stored process code.
     */
    private void startFaceVerifyFor(final boolean isReal, final String faceImg, final Activity activity) {
        FaceVerifier.getInstance().uploadFaceImage(activity, faceImg, isReal, new FaceVerifier.FaceVerifyCallback() {
            @Override
            public void onSuccess() {
                // Same timestamp rule as the upload's own success path: it applies only to a
                // real-person check while AppConfig2.verifyEnabled is false.
                if (isReal && !AppConfig2.verifyEnabled) {
                    AppConfig2.startTime = System.currentTimeMillis();
                }
                if (resultCallback != null) {
                    resultCallback.onStepChanged(processCode);
                }
            }

            @Override
            public void onFailure(String code, String instanceId) {
                if (resultCallback != null) {
                    resultCallback.onFailure(instanceId, code);
                }
            }
        }, false, "", "", isReal, true);

    }

    /**
     * onStepChanged receives the function code that began the verification, for example 21 after
     * forgot password; within this class onSuccess is called only from the locked dialog's cancel.
     */
    public interface ResultCallback {
        void onSuccess();

        void onFailure(String msg, String code);

        void onStepChanged(int functionCode);
    }

    /**
     * Filled by querySecurityCodeState: the enabled flag on success, or the server message and
     * code on failure.
     */
    public interface QueryCallback {
        void onQueryResult(boolean isEnabled);

        void onQueryFailed(String msg, String code);
    }

    public interface DialogListener {
        void onDialogShown();
        void onPasswordSubmitted();
        void onDialogCancelled();
        void onForgotPassword();
    }

    public interface ConfirmCallback {
        void onConfirm();

        void onCancel();
    }
}
