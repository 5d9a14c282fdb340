/*
 * Shows one bank card passed in the intent and gates viewing its full number or unbinding it
 * behind a safety password. onCreate2 first asks the presenter for the password state; that first
 * onToggled answer is only stored. Later clicks either open the verify dialog or re-query, and the
 * second answer opens the verify dialog or offers to set a password. Forgetting, lockout or
 * setting a password all go through camera/storage permission and then face verification before
 * the set-password dialog. Unbind results from the presenter move on to BrideRaUnbindStateActivity
 * and close this screen.
 */
package com.lorriren.xaid.module.receive.view.activity;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorriren.xaid.R;
import com.lorriren.xaid.common.mvp.BaseEwalletActivity;
import com.lorriren.xaid.module.receive.bean.BrideRaBankListEntity;
import com.lorriren.xaid.module.receive.bean.BrideRaReceiveUserInfoEntity;
import com.lorriren.xaid.module.receive.view.dialog.password.LicenseLoginDialog;

import org.json.JSONException;
import org.json.JSONObject;

import app.api.endpoints.AppConfig2;
import app.permission.PermissionHelper;
import app.permission.PermissionCallback;
import app.logging.LogUtils2;
import app.logging.ToastUtils;
import dialog.AlertDialogs;
import ewallet.sdk.common.ui.image.BitmapUtils;
import app.identity.callback.ReceiveCallback;
import app.identity.auth.FaceVerifier;
import app.bridera.wallet.WalletSecurityPresenter;

public class BrideRaCardManagerActivity extends BaseEwalletActivity<ReceiveCallback, WalletSecurityPresenter> implements ReceiveCallback, PermissionCallback {
    public TextView titleText, bankNameText, cardTypeText, bankCardNoText;
    public FrameLayout titleBackLayout;
    public RelativeLayout seeCardNoLayout, unbindCardLayout;
    public ImageView bankIconView;
    public LicenseLoginDialog passwordSetDialog, passwordVerifyDialog;
    /**
     * Records which row was clicked; onVerifySuccess reads it only after the password is entered,
     * to choose between showing the number and unbinding.
     */
    public String clickedViewName = "";
    /**
     * Passed to FaceVerifier; set to 21 (forgotten or locked password) or 22 (new password) just
     * before startFaceCheck.
     */
    public int verifyType;
    public PermissionHelper permissionHelper3;
    public static final String[] cameraAndStoragePermissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public BrideRaReceiveUserInfoEntity userInfo2;
    public BrideRaBankListEntity.BankInfo bankInfo;
    public static final String[] permissionDescriptions = new String[]{"拍照权限，", "写入权限"};
    /**
     * Set by startFaceCheck so that onGranted knows a face check is waiting for the permission
     * grant.
     */
    public String pendingAction3;
    /**
     * hasSafePassword mirrors the latest onToggled result; initialCheckDone keeps the first result
     * from opening any dialog.
     */
    public boolean hasSafePassword, initialCheckDone = false;
    /**
     * startFaceCheck goes ahead only while this is false. It becomes false once no
     * permission is missing or the grant callback fires, and true again on denial.
     */
    public boolean needsPermission = true;

    @Override
    public int getLayoutId() {
        return R.layout.xaid_activity_card_manager;
    }

    @Override
    public void onCreate2(Bundle savedInstanceState) {
        // The helper exists only on M and later; requestCameraPermissions2 checks the same version
        // before touching it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            permissionHelper3 = new PermissionHelper();
        }
        titleText.setText("银行卡管理");
        // When the extra is missing, showBankInfo is skipped and the card views keep their layout
        // content.
        bankInfo = (BrideRaBankListEntity.BankInfo) getIntent().getSerializableExtra("cardInfo");
        userInfo2 = AppConfig2.userInfo;
        if (bankInfo != null) {
            showBankInfo(bankInfo);
        }
        // The answer arrives in onToggled, and because initialCheckDone is still false it only
        // sets hasSafePassword.
        requestCardDetail();
    }

    public final void showBankInfo(BrideRaBankListEntity.BankInfo bankInfo) {
        bankNameText.setText(bankInfo.getBankName());
        bankCardNoText.setText(bankInfo.getBankCard());
        // A card type of "1" shows the debit label, and any other value shows the credit label.
        cardTypeText.setText(bankInfo.getCardType().equals("1") ? "储蓄卡" : "信用卡");
        Bitmap bankIconBitmap = BitmapUtils.fromBase64(bankInfo.getBankIcon());
        // A null bitmap from the Base64 icon falls back to the default bank image.
        if (bankIconBitmap == null) {
            bankIconView.setImageResource(R.mipmap.xaid_default_bank);
        } else {
            bankIconView.setImageBitmap(bankIconBitmap);
        }
    }

    @Override
    public void initImmersiveBar() {
        setImmersiveConfig(true, R.id.xaid_status_view, R.color.xaid_color_blue_title);
        super.initImmersiveBar();
        // The views are looked up here, so onCreate2 and bindListeners, which use them, need this
        // to have run first.
        titleBackLayout = findViewById(R.id.fl_title_back);
        titleText = findViewById(R.id.toolbar_title);
        seeCardNoLayout = findViewById(R.id.xaid_see_rl_card_no);
        unbindCardLayout = findViewById(R.id.xaid_rl_unbind_card);
        bankNameText = findViewById(R.id.xaid_tv_bank_card_name);
        cardTypeText = findViewById(R.id.xaid_tv_bank_card_style);
        bankCardNoText = findViewById(R.id.xaid_tv_bank_card_no);
        bankIconView = findViewById(R.id.xaid_bank_iv);
    }

    @Override
    public void bindListeners() {
        titleBackLayout.setOnClickListener(this);
        seeCardNoLayout.setOnClickListener(this);
        unbindCardLayout.setOnClickListener(this);
    }

    @Override
    public WalletSecurityPresenter createPresenter() {
        return new WalletSecurityPresenter();
    }

    @Override
    public void onPerfectClick(View view, boolean isFastDoubleClick) {
        int viewId = view.getId();
        if (isFastDoubleClick) {
            return;
        }
        if (viewId == R.id.fl_title_back) {
            finish();
        } else if (viewId == R.id.xaid_see_rl_card_no) {
            clickedViewName = "xaid_see_rl_card_no";
            // With a known password the user verifies at once; otherwise the state is queried
            // again, and that later onToggled either opens the verify dialog or offers to set a
            // password.
            if (hasSafePassword) {
                showPasswordVerifyDialog();
            } else {
                requestCardDetail();
            }
        } else if (viewId == R.id.xaid_rl_unbind_card) {
            if (hasSafePassword) {
                showPasswordVerifyDialog();
            } else {
                requestCardDetail();
            }
            // Assigned after the call, but it is read only in onVerifySuccess, which fires once
            // the user has entered the password.
            clickedViewName = "xaid_rl_unbind_card";
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The helper reports the outcome back through onGranted or onDenied.
        permissionHelper3.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    public void requestCameraPermissions2() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // When anything is missing, needsPermission is left unchanged here, so startFaceCheck
            // does not continue and waits for onGranted instead.
            if (permissionHelper3.hasAnyDenied(cameraAndStoragePermissions)) {
                permissionHelper3.requestPermissions(this, 124, cameraAndStoragePermissions, permissionDescriptions);
            } else {
                needsPermission = false;
            }
        } else {
            needsPermission = false;
        }
    }

    public final void startFaceVerification2() {
        // A successful check opens the set-password dialog; a failure is ignored and the screen
        // stays as it is.
        FaceVerifier.getInstance().startProcess(this, verifyType, new FaceVerifier.FaceVerifyCallback() {
            @Override
            public void onSuccess() {
                showPasswordSetDialog();
            }

            @Override
            public void onFailure(String code, String msg) {
            }
        }, false, "", "", true, true);
    }

    public final void requestCardDetail() {
        JSONObject params = new JSONObject();
        try {
            // openId comes from the user info captured in onCreate2; if put throws, no request is
            // sent.
            params.put("openId", userInfo2.getOpenId());
            presenter.querySecurityState(this, params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final void requestCardUnbind() {
        JSONObject params = new JSONObject();
        try {
            params.put("openId", userInfo2.getOpenId());
            // The unbind result comes back as onFinished on success or onError on failure.
            params.put("cardId", bankInfo.getCardId());
            presenter.unbindBankCard(this, params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onGranted(int requestCode) {
        needsPermission = false;
        // Resumes the face check only when startFaceCheck was waiting for this grant.
        if ("startMeldaVikFace".equals(pendingAction3)) {
            startFaceVerification2();
        }
    }

    @Override
    public void onDenied(int requestCode, String[] permissions, String[] deniedPermissions) {
        permissionHelper3.showSettingsDialog(this, requestCode, deniedPermissions);
        // Setting this back to true stops the next startFaceCheck until a later grant arrives.
        needsPermission = true;
        LogUtils2.d("权限", "showMissingPermissionDialog:" + requestCode);
    }

    public final void showPasswordVerifyDialog() {
        // The dialog is built once and reused; its callbacks read clickedViewName when they fire,
        // so they still follow the latest click.
        if (passwordVerifyDialog == null) {
            passwordVerifyDialog = new LicenseLoginDialog(this, true, new LicenseLoginDialog.DialogCallback() {
                @Override
                public void onCancel() {
                }

                @Override
                public void onForgotPassword() {
                    // 21: face check before resetting a forgotten password
                    verifyType = 21;
                    startFaceCheck();
                }

                @Override
                public void onVerifySuccess() {
                    if (clickedViewName.equals("xaid_see_rl_card_no")) {
                        showCardNumberDialog();
                    } else if (clickedViewName.equals("xaid_rl_unbind_card")) {
                        requestCardUnbind();
                    }
                }

                @Override
                public void onSetSuccess() {
                }

                @Override
                public void onError(String error) {
                    // Any verify error is shown as a lockout, whose confirm button starts the
                    // forgotten-password face check.
                    showPasswordLockedDialog2();
                }
            }, false);
        }
        passwordVerifyDialog.show();
    }

    public void showPasswordSetDialog() {
        if (passwordSetDialog == null) {
            passwordSetDialog = new LicenseLoginDialog(this, false, new LicenseLoginDialog.DialogCallback() {
                @Override
                public void onCancel() {
                    // Declining to set a password after the face check closes the whole screen.
                    finish();
                }

                @Override
                public void onForgotPassword() {
                }

                @Override
                public void onVerifySuccess() {
                }

                @Override
                public void onSetSuccess() {
                    ToastUtils.showText("安全密码设置成功");
                }

                @Override
                public void onError(String error) {
                }
            }, true);
        }
        passwordSetDialog.show();
    }

    public final void showCardNumberDialog() {
        // The dialog and the copy button both use getEnBankCard, so the copied text matches what
        // is shown.
        AlertDialogs.showTitleDialog(this, "卡号", bankInfo.getEnBankCard(), false, "复制卡号", "", true, new AlertDialogs.ConfirmCancelListener() {
            @Override
            public void onConfirm() {
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // The toast is shown even when the clipboard service is unavailable and nothing
                // was copied.
                if (cmb != null) {
                    cmb.setPrimaryClip(ClipData.newPlainText("Label", bankInfo.getEnBankCard()));
                }
                ToastUtils.showText("复制成功");
            }

            @Override
            public void onCancel() {
            }
        });
    }

    public final void startFaceCheck() {
        // The pending action must be set before the permission request, because a grant can later
        // resume the check through onGranted.
        pendingAction3 = "startMeldaVikFace";
        requestCameraPermissions2();
        // needsPermission is false here only when requestCameraPermissions2 found nothing missing
        // or an earlier grant was recorded.
        if (!needsPermission) {
            startFaceVerification2();
        }
    }

    private void showPasswordLockedDialog2() {
        AlertDialogs.createPopupDialog(this, "安全密码已锁定，请3小时后再试", true, "忘记密码", "取消", false, new AlertDialogs.ConfirmCancelListener() {
            @Override
            public void onConfirm() {
                verifyType = 21;
                startFaceCheck();
            }

            @Override
            public void onCancel() {
            }
        });
    }

    @Override
    public void onToggled(boolean hasState) {
        // The flag is stored even for the silent first answer, so the next click can go straight
        // to the verify dialog.
        this.hasSafePassword = hasState;
        // the first result only records the state without prompting
        if (!initialCheckDone) {
            initialCheckDone = true;
            return;
        }
        if (hasState) {
            showPasswordVerifyDialog();
        } else {
            // Confirming starts the new-password path: permission, then a face check with type 22,
            // then the set-password dialog.
            AlertDialogs.createPopupDialog(this, "您未设置安全密码，请先设置安全密码", true, "去设置", "放弃", true, new AlertDialogs.ConfirmCancelListener() {
                @Override
                public void onConfirm() {
                    // 22: face check before setting a new password
                    verifyType = 22;
                    startFaceCheck();
                }

                @Override
                public void onCancel() {
                }
            });
        }
    }

    @Override
    public void onError(String code, String msg) {
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.showText(msg);
        } else {
            ToastUtils.showText("服务器接口异常");
        }
        // Any error reported through this callback leads to the state screen with an "error"
        // status and the message, and this screen closes.
        Intent intent = new Intent(this, BrideRaUnbindStateActivity.class);
        intent.putExtra("bindStatus", "error");
        intent.putExtra("errorMsg", msg);
        startActivity(intent);
        finish();
    }

    @Override
    public void onFinished() {
        // A finished request opens the same state screen with a "success" status.
        Intent intent = new Intent(this, BrideRaUnbindStateActivity.class);
        intent.putExtra("bindStatus", "success");
        startActivity(intent);
        finish();
    }

    @Override
    public void onReceived(String code, String msg) {
        // An empty message falls back to the generic server-error text; no navigation follows.
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.showText(msg);
        } else {
            ToastUtils.showText("服务器接口异常");
        }
    }
}
