/*
 * Shows a third-party app's request for digital-identity authorization and lets the user decline
 * or approve it. The app name, icon and terms come from the "authBean" intent extra. Declining
 * submits a disable request at once. Approving first makes sure the camera and storage permissions
 * are held, then runs face verification, and only a successful verification submits an enable
 * request. Both requests go through the presenter's submitAuthorization with this activity as the
 * view. needsPermission and pendingAction link the synchronous permission check to the
 * asynchronous onGranted callback.
 */
package com.lorriren.xaid.module.receive.view.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorriren.xaid.R;
import com.lorriren.xaid.common.XaidApplication;
import com.lorriren.xaid.common.mvp.BaseMvpActivity;
import com.lorriren.xaid.module.receive.bean.BrideRaAgreementEntity;
import com.lorriren.xaid.module.receive.bean.BrideRaSceneAuthEntity;

import org.json.JSONException;
import org.json.JSONObject;

import app.api.endpoints.AppConfig2;
import app.api.endpoints.ApiEndpoints;
import app.sdk.core.identity.digital.presenter.SpecialAuthPresenter;
import app.identity.auth.FaceVerifier;
import app.identity.auth.IdentityCache;
import app.identity.callback.DigitalIdSettingView;
import app.logging.LogUtils2;
import app.logging.ToastUtils;
import app.permission.PermissionCallback;
import app.permission.PermissionHelper;
import ewallet.sdk.common.ui.image.BitmapUtils;

/**
 * 功能描述: 数字身份特殊授权
 */
public class BrideRaSpecialAuthActivity extends BaseMvpActivity<DigitalIdSettingView, SpecialAuthPresenter> implements DigitalIdSettingView, PermissionCallback {

    /**
     * 权限处理相关
     */
    public static final String[] PERMISSIONS = { Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE };
    /**
     * Matched to PERMISSIONS by index and passed with them to requestPermissions, so both arrays
     * must keep the same order and length.
     */
    public static final String[] permissionMessages = { "拍照权限，", "写入权限" };
    /**
     * Created only on API 23 and above in onCreate2; checkPermissions uses it only on that branch.
     */
    public PermissionHelper permissionHelper;
    /**
     * False means both permissions are held and face verification may start.
     * onDenied sets it back to true.
     */
    public boolean needsPermission = true;
    /**
     * Records which flow to resume after an asynchronous permission grant. onGranted acts only on
     * "startMeldaVikFace".
     */
    public String pendingAction;

    // 控件
    public ImageView appIconView;
    public TextView appNameView;
    public TextView authItemsView;
    public TextView agreementView;
    public TextView cancelButton;
    public TextView sureButton;
    public LinearLayout agreementLayout;

    @Override
    public SpecialAuthPresenter createPresenter() {
        return new SpecialAuthPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.xaid_activity_special_auth_layout;
    }

    @Override
    public void setupImmersiveBar() {
        // Only looks up the views, despite the method name; onCreate2 and bindListeners
        // dereference these fields, so this has to run before them.
        appIconView = findViewById(R.id.xaid_iv_third_app_icon);
        appNameView = findViewById(R.id.xaid_tv_third_app_name);
        authItemsView = findViewById(R.id.xaid_tv_auth_items);
        agreementView = findViewById(R.id.xaid_tv_auth_agreement);
        agreementLayout = findViewById(R.id.xaid_ll_auth_agreement);
        cancelButton = findViewById(R.id.xaid_btn_cancel);
        sureButton = findViewById(R.id.xaid_btn_sure);
    }

    @Override
    public void onCreate2(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionHelper = new PermissionHelper();
        }
        // When the extra is missing, the header views keep their layout defaults, but the terms
        // text still gets scrolling below.
        BrideRaSceneAuthEntity.SceneAuthBean sceneAuthBean = (BrideRaSceneAuthEntity.SceneAuthBean) getIntent().getSerializableExtra("authBean");
        if (sceneAuthBean != null) {
            appNameView.setText(sceneAuthBean.appName);
            // appIcon holds a Base64-encoded image that is decoded into a bitmap here.
            appIconView.setImageBitmap(BitmapUtils.fromBase64(sceneAuthBean.appIcon));
            authItemsView.setText(sceneAuthBean.termsInfo);
        }
        authItemsView.setMovementMethod(ScrollingMovementMethod.getInstance());
        // The agreement row is hidden only when the cached authData is exactly "0"; a null
        // agreement, a null authData or any other value leaves it visible.
        BrideRaAgreementEntity agreement = IdentityCache.initialize(XaidApplication.getContext()).getAgreement();
        if(agreement != null){
            if("0".equals(agreement.getAuthData())){
                agreementLayout.setVisibility(View.GONE);
            }else{
                agreementLayout.setVisibility(View.VISIBLE);
            }
        }else{
            agreementLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void bindListeners() {
        agreementView.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        sureButton.setOnClickListener(this);
    }

    @Override
    public void onPerfectClick(View base, boolean isRepeat) {
        int resId = base.getId();
        // Repeated taps are ignored so that one press cannot open the agreement page or submit
        // twice.
        if (isRepeat) return;
        if (resId == R.id.xaid_tv_auth_agreement) {
            Intent webviewIntent = new Intent(this, BrideRaWebviewActivity.class);
            webviewIntent.putExtra("webviewUrl", ApiEndpoints.dataProtocolH5);
            webviewIntent.putExtra("webviewTitle", "用户个人数据信息授权协议");
            webviewIntent.putExtra("isShowTopBar", true);
            startActivity(webviewIntent);

        } else if (resId == R.id.xaid_btn_cancel) {
            // Declining needs neither permissions nor face verification: isAgree false sends
            // isEnable "0", with a hint and finish requested.
            authorize(false,true,true);

        } else if (resId == R.id.xaid_btn_sure) {
            startMeldaVikFaceFlow();

        }
    }

    /**
     * Stores the pending action, then checks permissions. If both are already held,
     * checkPermissions clears needsPermission and verification starts at once. Otherwise it
     * starts from onGranted once the user grants them.
     */
    public final void startMeldaVikFaceFlow() {
        pendingAction = "startMeldaVikFace";
        checkPermissions();
        if (!needsPermission) {
            startFaceVerify();
        }
    }

    public final void startFaceVerify() {
        // On success it submits the agreement without the hint flag; onFailure is empty, so a
        // failed verification leaves the page open with both buttons still active.
        FaceVerifier.getInstance().startProcess(BrideRaSpecialAuthActivity.this,
                40, new FaceVerifier.FaceVerifyCallback() {
            @Override
            public void onSuccess() {
                authorize(true,false,true);
            }

            @Override
            public void onFailure(String resultCode, String resultMsg) {

            }
        }, AppConfig2.verifyEnabled, AppConfig2.userInfo.getOtherPersonOpenId(), "", true, false);
    }

    /**
     * Builds the request body. When verifyEnabled is set, openId is the other person's id, the
     * same one passed to face verification; otherwise it is the user's own. For example, approving
     * with verifyEnabled false sends the user's openId with isEnable "1".
     */
    public final void authorize(boolean isAgree, boolean isHint, boolean isFinish) {
        JSONObject jsonObject = new JSONObject();
        try {
            if (AppConfig2.verifyEnabled) {
                jsonObject.put("openId", AppConfig2.userInfo.getOtherPersonOpenId());
            } else {
                jsonObject.put("openId", AppConfig2.userInfo.getOpenId());
            }
            jsonObject.put("authAppId", XaidApplication.appId);
            jsonObject.put("scene", "custom_segment");
            jsonObject.put("isEnable", isAgree ? "1" : "0");
        } catch (JSONException e) {
            // A JSONException is only printed, so the presenter still receives whatever fields
            // were added before the failure.
            e.printStackTrace();
        }
        presenter.submitAuthorization(this,isHint,isFinish, isAgree, jsonObject, null);
    }


    @Override
    public void setSettingEnabled(boolean enabled) {
        // Either outcome closes the page after the toast; only the message differs.
        if (enabled) {
            ToastUtils.showText("授权成功");
        } else {
            ToastUtils.showText("取消授权");
        }
        finish();
    }

    @Override
    public void onSettingResult(String code, String message) {
        // Falls back to a generic server-error message when message is null or empty; the page
        // stays open so the user can try again.
        if (!TextUtils.isEmpty(message)) {
            ToastUtils.showText(message);
        } else {
            ToastUtils.showText("服务器接口异常");
        }
    }

    @Override
    public void onGranted(int requestCode) {
        // Verification resumes here only when the grant followed a tap on the confirm button, as
        // recorded in pendingAction.
        needsPermission = false;
        if ("startMeldaVikFace".equals(pendingAction)) {
            startFaceVerify();
        }
    }

    @Override
    public void onDenied(int requestCode, String[] permissions, String[] deniedList) {
        // 显示缺失权限提示
        permissionHelper.showSettingsDialog(BrideRaSpecialAuthActivity.this,
                requestCode, deniedList);
        // Face verification is not started on denial; the user has to tap confirm again after
        // changing settings.
        needsPermission = true;
        LogUtils2.log("权限", "showMissingPermissionDialog:" + requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards the result to the helper with this activity as the PermissionCallback, whose
        // onGranted or onDenied then continues the flow.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 权限验证回调
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults,
                this);
    }

    /**
     * If either permission is denied, both are requested with request code 124. On API 23 and
     * above with both held, needsPermission is cleared synchronously.
     */
    public void checkPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Android 6.0以上权限处理
            if (permissionHelper.hasAnyDenied(PERMISSIONS)) {
                permissionHelper.requestPermissions(BrideRaSpecialAuthActivity.this,
                        124, PERMISSIONS, permissionMessages);
            } else {
                // Both permissions are already held, so startMeldaVikFaceFlow can start
                // verification in the same call.
                needsPermission = false;
            }
        } else {
            // Below API 23, permissions are granted at install time, so no runtime request is
            // made.
            needsPermission = false;
        }
    }
}
