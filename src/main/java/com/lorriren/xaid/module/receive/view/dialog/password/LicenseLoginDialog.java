/*
 * Shows a grid-password dialog that either checks the user's existing security password or sets a
 * new one by having it entered twice. The constructor builds and shows the window and wires the
 * back key, close icon, forgot link and password input. The input's completion callback drives the
 * flow: verify mode posts the entry to verifySecurityCode, while set mode keeps the first entry
 * and posts a matching second entry to setSecurityCode. Both requests take the open id from the
 * shared AppConfig2.userInfo, and their outcomes reach the caller through DialogCallback before
 * the dialog dismisses itself.
 */
package com.lorriren.xaid.module.receive.view.dialog.password;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorriren.xaid.R;
import com.lorriren.xaid.module.receive.bean.BrideRaReceiveUserInfoEntity;
import com.lorriren.xaid.module.receive.view.activity.BrideRaMainActivity;
import com.lorriren.xaid.password.XaidGridPasswordView;

import org.json.JSONException;
import org.json.JSONObject;

import app.identity.auth.SignVerifier;
import app.api.endpoints.AppConfig2;
import app.api.endpoints.PathConfig;
import app.logging.PreferenceHelper;
import app.logging.ToastUtils;

public class LicenseLoginDialog extends Dialog {
    public TextView errorView;
    public DialogCallback callback;

    /**
     * Outcome hooks for the owner; each is called from the handler that also dismisses the dialog,
     * except that onError is only used for the verify response code -2.
     */
    public interface DialogCallback {
        void onVerifySuccess();

        void onSetSuccess();

        void onForgotPassword();

        void onCancel();

        void onError(String error);
    }

    public TextView titleView;
    public TextView contentView;
    public TextView forgotView;
    public XaidGridPasswordView passwordInput;
    /**
     * Chooses between checking an existing password (true) and setting a new one (false); read by
     * the completion listener on every full entry.
     */
    public boolean verifyMode;
    public String firstPassword;
    /**
     * True once the first of the two set-mode entries is held in firstPassword; reset after a
     * successful match so a later round starts over.
     */
    public boolean firstInputDone;
    public Activity activity;
    public View backView;

    /**
     * returnToMain decides what the back key does: true leaves this screen for
     * BrideRaMainActivity, false makes back do nothing.
     */
    public LicenseLoginDialog(final Activity activity, boolean verifyMode, final DialogCallback callback, final boolean returnToMain) {
        super(activity);
        this.activity = activity;
        this.callback = callback;
        this.verifyMode = verifyMode;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View dialogView = View.inflate(activity, R.layout.xaid_dialog_license_login, null);
        setContentView(dialogView);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(false);
        // The dialog is shown before passwordInput is assigned, so the overridden show() skips the
        // keyboard on this first call.
        show();

        LinearLayout dialogLicenseContainer = findViewById(R.id.ll_dialog_license_container);
        titleView = findViewById(R.id.tv_dialog_license_title);
        contentView = findViewById(R.id.tv_dialog_license_content);
        errorView = findViewById(R.id.tv_dialog_license_error_message);
        TextView tvLockTimeShow = findViewById(R.id.tv_lock_time_show);

        forgotView = findViewById(R.id.tv_dialog_license_forgot);
        backView = findViewById(R.id.iv_dialog_license_back_cross);

        final LinearLayout tvDialogLicenseTipLl = findViewById(R.id.tv_dialog_license_tip_ll);
        final TextView tvDialogLicenseTipMsg1 = findViewById(R.id.tv_dialog_license_tip_msg1);
        final TextView tvDialogLicenseTipMsg2 = findViewById(R.id.tv_dialog_license_tip_msg2);

        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    // The camera flag is cleared before the main activity is started and the
                    // current activity finished.
                    if (returnToMain) {
                        dismiss();
                        AppConfig2.cameraEnabled = false;
                        activity.startActivity(new Intent(activity, BrideRaMainActivity.class));
                        activity.finish();
                    }
                    // Back is consumed in both cases, so without returnToMain the dialog cannot be
                    // closed with the back key.
                    return true;
                }
                return false;
            }
        });

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The close icon dismisses first and then reports onCancel.
                callback.onCancel();
            }
        });

        if (this.verifyMode) {
            titleView.setText("安全验证");
            contentView.setText("请输入安全密码");
            forgotView.setVisibility(View.VISIBLE);
        } else {
            titleView.setText("设置密码");
            contentView.setText("请设置安全密码");
            forgotView.setVisibility(View.GONE);
        }

        firstInputDone = false;

        passwordInput = findViewById(R.id.license_pwd_input);
        passwordInput.setFocusable(true);
        passwordInput.setFocusableInTouchMode(true);
        passwordInput.requestFocus();
        passwordInput.setOnPasswordChangedListener(new XaidGridPasswordView.PasswordChangedListener() {
            @Override
            public void onInputChanged(String s) {
                // Any edit that leaves fewer than six characters hides the previous error message.
                if (s.length() < 6) {
                    errorView.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onInputComplete(String s) {
                if (LicenseLoginDialog.this.verifyMode) {
                    verifyPassword(s);
                } else {
                    // Setting mode: the first entry is stored, the second one must match it
                    if (firstInputDone) {
                        // The current entry is compared with the stored first entry; a match
                        // submits it, a mismatch clears the field and shows an error while
                        // firstInputDone stays true, so the next entry is compared with the same
                        // first password again.
                        if (passwordInput.getPassWord().equals(firstPassword)) {
                            setSecurityCode(s);
                            firstInputDone = false;
                        } else {
                            errorView.setText("两次密码输入不一样，请重新输入");
                            errorView.setVisibility(View.VISIBLE);
                            passwordInput.clearPassword();
                            contentView.setText("请再次填写确认密码");
                        }
                    } else {
                        // The first entry is kept and the field cleared so the same input can
                        // collect the confirmation.
                        passwordInput.clearPassword();
                        firstPassword = s;
                        firstInputDone = true;
                        contentView.setText("请再次填写确认密码");
                    }
                }
            }
        });

        forgotView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordInput.clearPassword();
                passwordInput.hideKeyboard();
                dismiss();
                callback.onForgotPassword();
            }
        });
    }

    @Override
    public void hide() {
        super.hide();
        // passwordInput is null during the constructor's own show() call, so both overrides guard
        // the keyboard call.
        if (passwordInput != null) {
            passwordInput.hideKeyboard();
        }
    }


    @Override
    public void show() {
        super.show();
        if (passwordInput != null) {
            passwordInput.showKeyboard();
        }
    }

    /**
     * Posts the entry together with the open id, then acts on the response code string; a
     * JSONException while building the body only dismisses the dialog.
     */
    public final void verifyPassword(String password) {
        JSONObject params = new JSONObject();
        try {
            BrideRaReceiveUserInfoEntity userInfo = AppConfig2.userInfo;
            params.put("securityCode", password);
            params.put("openId", userInfo.getOpenId());

            SignVerifier.getInstance().requestSignWithJsonCallback(activity, true, true,
                    PathConfig.tempPath + "api/payment/wallet/security/verifySecurityCode",
                    params, null, new SignVerifier.JsonCallback() {
                        @Override
                        public void onSuccess(String code, String message, JSONObject data, JSONObject rawResponse) {
                            // Code 0 means a correct password; -1 a wrong one with an attempt
                            // count in data; -2 an error handed to the caller; anything else shows
                            // the server message or a generic text.
                            if ("0".equals(code)) {
                                callback.onVerifySuccess();
                                passwordInput.hideKeyboard();
                                passwordInput.clearPassword();
                                dismiss();
                            } else if ("-1".equals(code)) {
                                String countStr = data.optString("count");
                                // The dialog stays open on a wrong password so the user can try
                                // again.
                                showPasswordError(countStr);
                            } else if ("-2".equals(code)) {
                                callback.onError(message);
                                passwordInput.hideKeyboard();
                                passwordInput.clearPassword();
                                dismiss();
                            } else {
                                if (!TextUtils.isEmpty(message)) {
                                    ToastUtils.showText(message);
                                } else {
                                    ToastUtils.showText("服务器接口异常");
                                }
                                dismiss();
                            }
                        }

                        @Override
                        public void onError(String errorCode, String error) {
                            // Transport or request failures show the error text and close the
                            // dialog without calling any callback.
                            ToastUtils.showText(error);
                            dismiss();
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
            dismiss();
        }
    }

    /**
     * Shows the wrong-password message: counts "1" and "2" give the plain text, any other count
     * shows the attempts left as 5 minus the count, so "3" shows 2 remaining and "4" shows 1.
     */
    public void showPasswordError(String countStr) {
        if("1".equals(countStr) || "2".equals(countStr)){
            errorView.setText("安全密码不正确");
        }else{
            int count = 5 - Integer.parseInt(countStr);
            errorView.setText("安全密码不正确，你还可以输入" + count + "次");
        }
        errorView.setVisibility(View.VISIBLE);
        // The field is cleared and the keyboard reopened for the next attempt.
        passwordInput.clearPassword();
        passwordInput.showKeyboard();
    }

    /**
     * Sends the confirmed password with the open id and operType "1"; success is reported through
     * onSetSuccess, and failures only show a toast and dismiss.
     */
    public final void setSecurityCode(String password) {
        JSONObject params = new JSONObject();
        try {
            BrideRaReceiveUserInfoEntity userInfo = AppConfig2.userInfo;
            params.put("securityCode", password);
            params.put("openId", userInfo.getOpenId());
            params.put("operType", "1");

            SignVerifier.getInstance().requestSignAndDismiss(activity, true, true,
                    PathConfig.tempPath + "api/payment/wallet/security/setSecurityCode",
                    params, null, new SignVerifier.ObjectCallback() {
                        @Override
                        public void onSuccess(JSONObject data, JSONObject data2) {
                            ToastUtils.showText("密码设置成功");
                            // Records locally that a security password now exists, under the
                            // safePwdStatus key.
                            PreferenceHelper.getInstance().putBoolean("safePwdStatus", true);
                            passwordInput.hideKeyboard();
                            passwordInput.clearPassword();
                            // The callback runs before dismiss, so the owner is told about success
                            // while the dialog is still showing.
                            callback.onSetSuccess();
                            dismiss();
                        }

                        @Override
                        public void onError(String code, String error) {
                            if (!TextUtils.isEmpty(error)) {
                                ToastUtils.showText(error);
                            } else {
                                ToastUtils.showText("服务器接口异常");
                            }
                            dismiss();
                        }
                    });
        } catch (JSONException e) {
            dismiss();
            e.printStackTrace();
        }
    }


}
