/*
 * Settings screen with two entries: changing the security password, and opening
 * BrideRaSafeLockSettingActivity to switch the lock. The lock state is queried through the
 * presenter on each resume and shown as "已开启" or "已关闭"; the lock screen's "isSetLockSafe" result
 * under request code 20 also updates it. Changing the password runs a permission check, a face
 * configuration query, an optional face image upload, and then LicenseLoginDialog.
 * lockResultPending is set while this flow runs so that resumes during it skip the status query.
 */
package com.lorriren.xaid.module.receive.view.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorriren.xaid.R;
import com.lorriren.xaid.common.mvp.BaseEwalletActivity;
import com.lorriren.xaid.module.receive.bean.BrideRaReceiveUserInfoEntity;
import com.lorriren.xaid.module.receive.bean.BrideRaScLockStatusEntity;
import com.lorriren.xaid.module.receive.view.dialog.password.LicenseLoginDialog;

import org.json.JSONException;
import org.json.JSONObject;

import app.face.live.FaceVerifier;
import app.identity.auth.SignVerifier;
import app.identity.callback.DigitalIdScLockView;
import app.bridera.wallet.LockStatusPresenter;
import app.api.endpoints.AppConfig2;
import app.logging.LogUtils2;
import app.logging.ToastUtils;
import app.permission.PermissionCallback;
import app.permission.PermissionHelper;

/**
 * 修改安全密码界面
 */
public class BrideRaSetModifySafePasswordActivity extends BaseEwalletActivity<DigitalIdScLockView, LockStatusPresenter> implements DigitalIdScLockView, PermissionCallback {

    public TextView toolbarTitle;
    public FrameLayout titleBackLayout;
    public RelativeLayout modifyPasswordLayout, lockSettingLayout;
    /**
     * True when the lock is shown as on. It is set from the server's lockStatus or from the lock
     * screen's result.
     */
    public boolean lockEnabled = false;//是否开锁
    public TextView lockStatusText;
    public PermissionHelper permissionHelper9;

    public static final String[] permissionRationales = new String[]{"拍照权限，", "写入权限"};//所需权限使用途说明
    public static final String[] cameraPermissions = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};//相机权限
    /**
     * False means camera and storage are held and face capture may start. onDenied
     * sets it back to true.
     */
    public boolean needsPermission = true;
    public BrideRaReceiveUserInfoEntity userInfo8;
    /**
     * Set to true once the face query succeeds. It is cleared by an upload failure or by any
     * LicenseLoginDialog callback, and while it is true onResume makes no status query.
     */
    public boolean lockResultPending;
    /**
     * Set to "startMeldaVikFace" before the permission check so that onGranted knows to start the
     * face request.
     */
    public String pendingAction9;

    @Override
    public void initImmersiveBar() {
        setImmersiveConfig(true, R.id.xaid_status_view, R.color.xaidColorTransparent);
        super.initImmersiveBar();
        titleBackLayout = (FrameLayout) findViewById(R.id.fl_title_back);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        modifyPasswordLayout = (RelativeLayout) findViewById(R.id.xaid_modify_password_rl);
        lockSettingLayout = (RelativeLayout) findViewById(R.id.xaid_lock_setting_rl);
        lockStatusText = (TextView) findViewById(R.id.xaid_tv_lock_status);
    }

    @Override
    public void setListeners() {
        titleBackLayout.setOnClickListener(this);
        modifyPasswordLayout.setOnClickListener(this);
        lockSettingLayout.setOnClickListener(this);
    }

    @Override
    public void onPerfectClick(View v, boolean isFastDoubleClick) {
        int i = v.getId();
        if (isFastDoubleClick) {
            return;
        }
        // Unlike the lock screen, this screen returns no result on exit.
        if (i == R.id.fl_title_back) {
            finish();
        } else if (i == R.id.xaid_modify_password_rl) {
            startModifyPassword();
        } else if (i == R.id.xaid_lock_setting_rl) {
            // Request code 20 is the one onActivityResult matches to read the lock screen's
            // result.
            startActivityForResult(new Intent(this, BrideRaSafeLockSettingActivity.class), 20);
        }
    }

    /**
     * 同步安全锁状态
     */
    @Override
    public void onResume() {
        super.onResume();
        // Skips the query while the face and password flow is in progress.
        if (lockResultPending) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            // A JSONException while building the body skips the query and only prints the stack
            // trace.
            jsonObject.put("openId", userInfo8.getOpenId());
            presenter.queryLockStatus(this, true, true, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK under code 20 updates the text. A null intent or a missing extra counts
        // as off.
        if (20 == requestCode && RESULT_OK == resultCode) {
            lockEnabled = data != null && data.getBooleanExtra("isSetLockSafe", false);
            if (lockEnabled) {
                lockStatusText.setText("已开启");
            } else {
                lockStatusText.setText("已关闭");
            }
        }
    }

    /**
     * 启动修改安全密码界面
     */
    public final void startModifyPassword() {
        // If permission is already held, the face request starts at once; otherwise onGranted
        // starts it after the user allows access.
        pendingAction9 = "startMeldaVikFace";
        requestCameraPermission();// 判断是否拥有刷脸的使用权限
        if (!needsPermission) {
            requestEwalletSetting();// 发起刷脸请求
        }
    }

    /**
     * 发起刷脸请求
     */
    public final void requestEwalletSetting() {
        // The processEn value tells FaceVerifier which process the face query belongs to.
        try {
            JSONObject requestJson = new JSONObject();
            requestJson.put("processEn", "ewallet-setting");
            FaceVerifier.getInstance().queryFaceConfig(this, requestJson, new FaceVerifier.FaceResultCallback() {
                @Override
                public void onResult(boolean success, String faceImage, boolean enableDebugInfo,
                                     String currentImage, String errorMessage) {
                    // When a face image is returned, it is uploaded first and the dialog opens
                    // only if the upload succeeds. An empty image skips the upload, dismisses the
                    // loading indicator and opens the dialog directly. A failed query only
                    // dismisses the loading indicator, with no message shown.
                    if (success) {
                        lockResultPending = true;
                        if (!TextUtils.isEmpty(faceImage)) {
                            app.identity.auth.FaceVerifier.getInstance().uploadFaceImage(BrideRaSetModifySafePasswordActivity.this, faceImage, enableDebugInfo, new app.identity.auth.FaceVerifier.FaceVerifyCallback() {
                                @Override
                                public void onSuccess() {
                                    showLicenseLoginDialog();
                                }

                                @Override
                                public void onFailure(String errorCode, String errorMessage) {
                                    // On upload failure no dialog is shown and the pending flag is
                                    // cleared, so the next resume queries the status again.
                                    lockResultPending = false;
                                }
                            }, false, "", "", enableDebugInfo, true);
                        } else {
                            SignVerifier.getInstance().dismissLoading();
                            showLicenseLoginDialog();
                        }

                    } else {
                        SignVerifier.getInstance().dismissLoading();
                    }
                }
            }, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 成功获取人脸之后，显示证件号登录界面
     */
    public final void showLicenseLoginDialog() {
        // Every outcome of the dialog (cancel, verify, set, forgot password, error) clears
        // lockResultPending, so whichever way the dialog ends, the next resume queries again.
        LicenseLoginDialog dialog = new LicenseLoginDialog(this, false, new LicenseLoginDialog.DialogCallback() {
            @Override
            public void onCancel() {
                lockResultPending = false;

            }

            @Override
            public void onVerifySuccess() {
                lockResultPending = false;
            }

            @Override
            public void onSetSuccess() {
                lockResultPending = false;
            }

            @Override
            public void onForgotPassword() {
                lockResultPending = false;
            }

            @Override
            public void onError(String errorMessage) {
                lockResultPending = false;
            }
        }, false);
        dialog.show();
    }

    /**
     * app权限
     */
    public void requestCameraPermission() {
        // The same check as on the lock screen: below API 23, or with both permissions held,
        // needsPermission is cleared without a request. Otherwise both permissions are requested
        // under code 124.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (permissionHelper9.hasAnyDenied(cameraPermissions)) {
                permissionHelper9.requestPermissions(this, 124,
                        cameraPermissions, permissionRationales);
            } else {
                needsPermission = false;
            }
        } else {
            needsPermission = false;
        }
    }

    @Override
    public void onGranted(int requestCode) {
        // Only the "startMeldaVikFace" action starts the face request after a grant.
        needsPermission = false;
        if ("startMeldaVikFace".equals(pendingAction9)) {
            requestEwalletSetting();
        }
    }

    @Override
    public void onDenied(int requestCode, String[] deniedPerms, String[] allPerms) {
        // A refusal opens the helper's settings dialog and sets needsPermission to true, so
        // startModifyPassword will not start the face request directly.
        permissionHelper9.showSettingsDialog(this, requestCode, allPerms);
        needsPermission = true;
        LogUtils2.log("权限", "showMissingPermissionDialog:" + requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        permissionHelper9.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.xaid_activity_set_safe_password_layout;
    }

    @Override
    public void onCreate2(Bundle savedInstanceState) {
        // The helper exists only on API 23 and above, matching the version check in
        // requestCameraPermission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionHelper9 = new PermissionHelper();
        }
        toolbarTitle.setText(getString(R.string.xaid_setting));
        // Its openId is the key for the lock status query in onResume.
        userInfo8 = AppConfig2.userInfo;
    }

    /**
     * 查询安全锁状态结果返回
     */
    @Override
    public void onScLockStatus(BrideRaScLockStatusEntity state) {
        // "1" means on and "2" means off. Any other value leaves lockEnabled as it was, for
        // example as set by an earlier result from the lock screen, and the text still follows
        // that value.
        String lockStatus = state.getLockStatus();
        if ("1".equals(lockStatus)) {
            lockEnabled = true;
        } else if ("2".equals(lockStatus)) {
            lockEnabled = false;
        }
        if (lockEnabled) {
            lockStatusText.setText("已开启");
        } else {
            lockStatusText.setText("已关闭");
        }
    }

    /**
     * 网络请求返回（处理服务器返回的信息）
     */
    @Override
    public void onScLockResult(String errorCode, String errorMessage) {
        // The server message is shown when present; otherwise a fixed error text is shown.
        if (!TextUtils.isEmpty(errorMessage)) {
            ToastUtils.showText(errorMessage);
        } else {
            ToastUtils.showText("服务器接口异常");
        }
    }

    @Override
    public LockStatusPresenter createPresenter() {
        return new LockStatusPresenter();
    }
}
