/*
 * Screen that turns a security lock on or off from two rows, one shown as active by its icon.
 * Opening first asks PayPasswordManager whether a security code exists; if one does, a password
 * dialog runs, and if not, camera and storage permissions are checked before a prompt to set a
 * code. Closing skips that query and goes straight to the password dialog. lockAction holds the
 * chosen action: submitLockStatus sends it as lockStatus through the presenter, then resetCode
 * applies the new state to the icons, preferences and AppConfig2, while onCodeResult puts the
 * previous state back. Every exit returns lockEnabled to the caller in the "isSetLockSafe" extra.
 */
package com.lorriren.xaid.module.receive.view.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorriren.xaid.R;
import com.lorriren.xaid.common.mvp.BaseEwalletActivity;
import com.lorriren.xaid.module.receive.bean.BrideRaReceiveUserInfoEntity;

import org.json.JSONException;
import org.json.JSONObject;

import app.identity.auth.PayPasswordManager;
import app.identity.callback.DigitalIdCodeView;
import app.common.core.identity.module.presenter.DigitalIdCodePresenter;
import app.api.endpoints.AppConfig2;
import dialog.AlertDialogs;
import app.logging.LogUtils2;
import app.logging.PreferenceHelper;
import app.logging.ToastUtils;
import app.permission.PermissionCallback;
import app.permission.PermissionHelper;

/**
 * 安全锁设置界面
 */
public class BrideRaSafeLockSettingActivity extends BaseEwalletActivity<DigitalIdCodeView, DigitalIdCodePresenter> implements DigitalIdCodeView, PermissionCallback {

    /**
     * These views are looked up in initImmersiveBar, and onCreate2 writes to toolbarTitle, so
     * these lookups must have run before onCreate2.
     */
    public TextView toolbarTitle;
    public FrameLayout titleBackLayout;
    public RelativeLayout openLockLayout, closeLockLayout;
    public ImageView openLockIcon, closeLockIcon;

    /**
     * True when the lock is shown as on. onResume sets it from the "isSetSafeLock" preference, and
     * applyLockState and handleLockResult change it later; it is the value handed back to the
     * caller on exit.
     */
    public boolean lockEnabled = false;//是否开锁
    /**
     * Either "openLock" or "closeLock", set on a row click before its flow starts.
     * submitLockStatus, handleLockResult and applyLockState all branch on it, and any other value
     * makes each of them skip its state change.
     */
    public String lockAction;

    /**
     * Passed together with cameraPermissions to the permission helper's request.
     */
    public static final String[] permissionRationales = new String[]{"拍照权限，", "写入权限"};//所需权限使用途说明
    public static final String[] cameraPermissions = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};//相机权限
    /**
     * False means the camera and storage permissions are held, and only then is
     * the set-password dialog shown directly. onDenied sets it back to true.
     */
    public boolean needsPermission = true;
    /**
     * Created in onCreate2 only on API 23 and above; requestCameraPermissions6 touches it only
     * under the same version check.
     */
    public PermissionHelper permissionHelper8;
    /**
     * Set to "setSafePwd" before a permission request so that onGranted knows to show the
     * set-password prompt once the user allows access.
     */
    public String pendingAction8;
    /**
     * Taken from AppConfig2.userInfo in onCreate2; its openId is the key sent with each lock
     * status submission.
     */
    public BrideRaReceiveUserInfoEntity userInfo7;

    @Override
    public void initImmersiveBar() {
        // The immersive settings are applied before the base call so that the base class uses
        // them.
        setImmersiveConfig(true, R.id.xaid_status_view, R.color.xaidColorTransparent);
        super.initImmersiveBar();
        titleBackLayout = (FrameLayout) findViewById(R.id.fl_title_back);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        openLockLayout = (RelativeLayout) findViewById(R.id.xaid_rl_lock_open_setting);
        openLockIcon = (ImageView) findViewById(R.id.xaid_iv_lock_open_setting);
        closeLockLayout = (RelativeLayout) findViewById(R.id.xaid_rl_lock_close_setting);
        closeLockIcon = (ImageView) findViewById(R.id.xaid_iv_lock_close_setting);
    }

    @Override
    public void setListeners() {
        titleBackLayout.setOnClickListener(this);
        openLockLayout.setOnClickListener(this);
        closeLockLayout.setOnClickListener(this);
    }

    @Override
    public void onPerfectClick(View v, boolean isFastDoubleClick) {
        // A click flagged as a fast double click is dropped before any branch runs, so one tap
        // cannot start a flow twice.
        int i = v.getId();
        if (isFastDoubleClick) {
            return;
        }
        if (i == R.id.fl_title_back) {
            // The launching intent is reused as the result data, so any extras it already carried
            // are returned too.
            Intent intent = getIntent();
            // BrideRaSetModifySafePasswordActivity reads this extra in onActivityResult
            // under request code 20. A missing extra counts as off.
            intent.putExtra("isSetLockSafe", lockEnabled);
            setResult(RESULT_OK, intent);
            finish();
        } else if (i == R.id.xaid_rl_lock_open_setting) {
            // Each row acts only when it would change the state: tapping "open" while the lock is
            // on, or "close" while it is off, does nothing.
            if (!lockEnabled) {
                lockAction = "openLock";
                // 开启安全锁
                verifyIdentityForLock();
            }
        } else if (i == R.id.xaid_rl_lock_close_setting) {
            if (lockEnabled) {
                lockAction = "closeLock";
                // Closing passes true without querying, so it goes straight to the password dialog
                // and never takes the set-password path.
                toggleLock(true);
            }
        }
    }

    /**
     * 查询是否已设置安全密码，再开启安全锁
     */
    public final void verifyIdentityForLock() {
        // The query result decides the path: true leads to the password dialog in toggleLock, and
        // false leads to the permission check and set-password prompt.
        PayPasswordManager.getInstance().querySecurityCodeState(this, true, true, new PayPasswordManager.QueryCallback() {
            @Override
            public void onQueryResult(boolean codeExists) {
                toggleLock(codeExists);
            }

            @Override
            public void onQueryFailed(String errorCode, String errorMessage) {
                // The error code itself is shown when present; otherwise a fixed server-error text
                // is used. The same fallback appears in the other failure handlers here.
                if (!TextUtils.isEmpty(errorCode)) {
                    ToastUtils.showText(errorCode);
                } else {
                    ToastUtils.showText("服务器接口异常");
                }
            }
        });
    }

    /**
     * 切换安全锁状态(开启/关闭）
     *
     * @param codeExists 安全密码是否存在
     *                   1. 存在，进行验证安全密码界面
     *                   2. 不存在，进行设置安全密码界面
     */
    public final void toggleLock(boolean codeExists) {
        if (codeExists) {
            // In this path the status request is sent from onDialogCancelled on the dialog
            // listener. onStepChanged opens a confirm dialog whose handlers are empty.
            PayPasswordManager.getInstance().showLoginDialog(this, new PayPasswordManager.ResultCallback() {
                @Override
                public void onStepChanged(int step) {
                    PayPasswordManager.getInstance().showConfirmDialog(BrideRaSafeLockSettingActivity.this, new PayPasswordManager.ConfirmCallback() {
                        @Override
                        public void onConfirm() {

                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                }

                @Override
                public void onSuccess() {

                }

                @Override
                public void onFailure(String errorCode, String errorMessage) {
                    if (!TextUtils.isEmpty(errorCode)) {
                        ToastUtils.showText(errorCode);
                    } else {
                        ToastUtils.showText("服务器接口异常");
                    }
                }
            }, new PayPasswordManager.DialogListener() {
                @Override
                public void onDialogShown() {

                }

                @Override
                public void onDialogCancelled() {
                    // Sends the request for lockAction; its outcome comes back through resetCode
                    // or onCodeResult.
                    submitLockStatus();// 提交安全锁状态
                }

                @Override
                public void onForgotPassword() {

                }

                @Override
                public void onPasswordSubmitted() {

                }
            });
        } else {
            // The pending action is recorded before the request because the grant can arrive later
            // through onGranted, which then shows the prompt. If access is already held,
            // requestCameraPermissions6 clears needsPermission at once and the prompt is shown
            // here instead. Example: on API 30 with camera granted but storage refused,
            // hasAnyDenied is true, a request is made, and the prompt waits for onGranted.
            pendingAction8 = "setSafePwd";
            requestCameraPermissions6();
            if (!needsPermission) {
                showSetPasswordDialog2();
            }
        }
    }

    @Override
    public void resetCode() {
        // Presenter view callback; it applies the state for lockAction to the icons, preference
        // and AppConfig2 flags.
        applyLockState();
    }

    /**
     * 提交安全锁状态：开启或者关闭安全锁的网络请求
     */
    public final void submitLockStatus() {
        // Example body: {"openId": <user openId>, "lockStatus": "1"} to open, or "2" to close.
        // With no matching lockAction, only openId is sent.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("openId", userInfo7.getOpenId());
            if ("closeLock".equals(lockAction)) {
                jsonObject.put("lockStatus", "2");

            } else if ("openLock".equals(lockAction)) {
                jsonObject.put("lockStatus", "1");
            }
            // The call sits inside the try, so a JSONException while building the body skips the
            // submission and only prints the stack trace.
            presenter.submit(this, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 网络请求返回
     */
    @Override
    public void onCodeResult(String errorCode, String errorMessage) {
        // 1.处理安全锁状态和ICON显示
        handleLockResult(errorMessage);
    }

    /**
     * 恢复安全锁状态和ICON显示，并提示信息
     */
    public final void handleLockResult(String message) {
        // Restores the state from before the action: after a close attempt the lock is shown as on
        // again, and after an open attempt as off. The preference is not touched.
        if ("closeLock".equals(lockAction)) {
            openLockIcon.setVisibility(View.VISIBLE);
            closeLockIcon.setVisibility(View.GONE);
            lockEnabled = true;
        } else if ("openLock".equals(lockAction)) {
            openLockIcon.setVisibility(View.GONE);
            closeLockIcon.setVisibility(View.VISIBLE);
            lockEnabled = false;
        }
        // The server message is shown when present; otherwise a fixed error text is shown.
        if (!TextUtils.isEmpty(message)) {
            ToastUtils.showText(message);
        } else {
            ToastUtils.showText("服务器接口异常");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The preference defaults to false when it was never written. Its value is also copied
        // into the shared AppConfig2.uploadEnabled flag, so each resume refreshes that global from
        // storage.
        AppConfig2.uploadEnabled = PreferenceHelper.getInstance().getBoolean("isSetSafeLock", false);
        if (AppConfig2.uploadEnabled) {
            lockEnabled = true;
            openLockIcon.setVisibility(View.VISIBLE);
            closeLockIcon.setVisibility(View.GONE);
        } else {
            lockEnabled = false;
            openLockIcon.setVisibility(View.GONE);
            closeLockIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // setResult comes before finish so the caller's onActivityResult receives the current lock
        // state.
        Intent intent = getIntent();
        intent.putExtra("isSetLockSafe", lockEnabled);
        setResult(RESULT_OK, intent);
        finish();
        super.onBackPressed();
    }

    /**
     * 处理返回按键监听
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The result is set here as well as in onBackPressed, so a back key press returns the
        // state through either route.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = getIntent();
            intent.putExtra("isSetLockSafe", lockEnabled);
            setResult(RESULT_OK, intent);
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * app权限
     */
    public void requestCameraPermissions6() {
        // Below API 23 no runtime check is made and needsPermission is cleared directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Any one of the two permissions missing triggers a request for both, under request
            // code 124.
            if (permissionHelper8.hasAnyDenied(cameraPermissions)) {
                permissionHelper8.requestPermissions(this, 124,
                        cameraPermissions, permissionRationales);
            } else {
                needsPermission = false;
            }
        } else {
            // Below API 23 the permissions are granted at install time.
            needsPermission = false;
        }
    }

    @Override
    public void onGranted(int requestCode) {
        // Only the "setSafePwd" action shows the prompt after a grant; any other pending action
        // just records that access is held.
        needsPermission = false;
        if ("setSafePwd".equals(pendingAction8)) {
            showSetPasswordDialog2();
        }
    }

    @Override
    public void onDenied(int requestCode, String[] deniedPerms, String[] allPerms) {
        // A refusal opens the helper's settings dialog and sets needsPermission to true, so
        // toggleLock will not show the prompt directly.
        permissionHelper8.showSettingsDialog(this, requestCode, allPerms);
        needsPermission = true;
        LogUtils2.log("权限", "showMissingPermissionDialog:" + requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Hands the system results, together with this callback, to the helper.
        permissionHelper8.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * 弹出设置安全密码的弹窗
     */
    public final void showSetPasswordDialog2() {
        // "去设置" starts the set-code flow, and "放弃" does nothing.
        AlertDialogs.createPopupDialog(this, "您未设置安全密码，请先设置安全密码", true,
                "去设置", "放弃", true, new AlertDialogs.ConfirmCancelListener() {
                    @Override
                    public void onConfirm() {
                        // 1.跳设置安全密码界面
                        PayPasswordManager.getInstance().startVerification(BrideRaSafeLockSettingActivity.this, 22, new PayPasswordManager.ResultCallback() {
                            @Override
                            public void onStepChanged(int step) {
                                if (22 == step) {
                                    PayPasswordManager.getInstance().showConfirmDialog(BrideRaSafeLockSettingActivity.this, new PayPasswordManager.ConfirmCallback() {
                                        @Override
                                        public void onConfirm() {

                                        }

                                        // 取消按钮出现的提交安全锁状态
                                        @Override
                                        public void onCancel() {
                                            submitLockStatus();
                                        }

                                    });

                                }
                            }

                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onFailure(String errorCode, String errorMessage) {

                            }
                        });
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    /**
     * 根据操作类型更新安全锁状态和界面显示
     */
    public final void applyLockState() {
        // Runs only after the request has come back through resetCode. Writing "isSetSafeLock" is
        // what lets onResume show the same state the next time this screen appears.
        if ("openLock".equals(lockAction)) {
            // 安全锁开启成功
            openLockIcon.setVisibility(View.VISIBLE);
            closeLockIcon.setVisibility(View.GONE);
            lockEnabled = true;
            AppConfig2.cameraEnabled = true;
            ToastUtils.showText("安全锁开启成功");
            PreferenceHelper.getInstance().putBoolean("isSetSafeLock", true);
            // Stored as epoch milliseconds when the lock is opened; closing does not update it.
            AppConfig2.lastUpdateTime = System.currentTimeMillis();
            AppConfig2.cacheEnabled = false;
        } else if ("closeLock".equals(lockAction)) {
            // 安全锁关闭成功
            openLockIcon.setVisibility(View.GONE);
            closeLockIcon.setVisibility(View.VISIBLE);
            lockEnabled = false;
            ToastUtils.showText("安全锁关闭成功");
            PreferenceHelper.getInstance().putBoolean("isSetSafeLock", false);
            AppConfig2.cacheEnabled = false;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.xaid_activity_set_safe_lock_layout;
    }

    @Override
    public void onCreate2(Bundle savedInstanceState) {
        // The helper exists only on API 23 and above, which matches the version check in
        // requestCameraPermissions6.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionHelper8 = new PermissionHelper();
        }
        toolbarTitle.setText(getString(R.string.xaid_safe_lock));
        // Captured once at creation, so later changes to AppConfig2.userInfo are not seen by this
        // screen.
        userInfo7 = AppConfig2.userInfo;
    }

    @Override
    public DigitalIdCodePresenter createPresenter() {
        return new DigitalIdCodePresenter();
    }
}
