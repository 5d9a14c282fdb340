/*
 * Runs a data-authorization consent screen: it shows the requesting app, the data items and the
 * terms, then sends the user's agree or cancel decision to the server through the presenter. Setup
 * chains three presenter queries, each started from the previous result: queryAppInfo leads to
 * onAppInfoResult, which calls queryTerms, which leads to onTermsResult. Agreeing needs camera
 * permission and a face check first. Requests for the "typePcScanAuth" type go through
 * requestAuthWithExtra and come back in onAuthWithExtraResult. Other requests go through
 * requestAuth and come back in onAuthResult. The authorized, checkAllFlag, rememberMe and
 * permissionIdle fields carry state between the click handlers, the permission callbacks and the
 * presenter callbacks.
 */
package com.lorriren.xaid.module.receive.view.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorriren.xaid.R;
import com.lorriren.xaid.common.XaidApplication;
import com.lorriren.xaid.common.mvp.BaseMvpActivity;
import com.lorriren.xaid.module.receive.bean.BrideRaAgreementEntity;
import com.lorriren.xaid.module.receive.bean.BrideRaGetAuthEntity;
import com.lorriren.xaid.module.receive.bean.BrideRaReceiveUserInfoEntity;
import com.lorriren.xaid.module.receive.helper.BrideRaReceiveHelper;

import org.json.JSONException;
import org.json.JSONObject;

import app.activity.ActivityStack;
import app.api.endpoints.ApiEndpoints;
import app.api.endpoints.AppConfig2;
import app.permission.PermissionCallback;
import app.permission.PermissionHelper;
import ewallet.sdk.common.ui.image.BitmapUtils;
import app.logging.DeviceUtils;
import app.logging.LogUtils2;
import app.logging.ToastUtils;
import app.identity.callback.DigitalIdCommonView;
import app.bridera.wallet.AuthorizationBridge;
import app.identity.auth.FaceVerifier;
import app.identity.auth.IdentityCache;
import app.identity.auth.SignVerifier;

public class BrideRaGetAuthActivity extends BaseMvpActivity<DigitalIdCommonView, AuthorizationBridge> implements DigitalIdCommonView, PermissionCallback {

    /**
     * Requested together by requestCameraPermission under request code 0x7c; permissionLabels
     * below is matched to this array by index.
     */
    public static final String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static final String[] permissionLabels = new String[]{"拍照权限，", "写入权限"};

    public ImageView thirdAppIcon;
    public TextView thirdAppName, authItems, authAgreement, authSourceItems;
    public CheckBox agreeCheckBox;
    public TextView cancelButton, sureButton;
    public BrideRaReceiveUserInfoEntity userInfo;
    public boolean isFromScanner;
    public boolean rememberMe;
    public LinearLayout agreementLayout;
    /**
     * checkAllFlag is overwritten in onCreate2 from the "isCheckAll" extra. If that extra is
     * missing it becomes null, and because every test is "0".equals(...), null counts as not "0",
     * so the sure button goes straight to face auth.
     */
    public String authAppId, ruleIds, serialNumber, qrCodeType, checkAllFlag = "0", authType, orderId, authToken;
    /**
     * Set just before a decision is sent and read by onAuthResult and onAuthWithExtraResult to
     * choose between success and cancel handling.
     */
    public boolean authorized;
    public boolean waitingForReturn;
    public PermissionHelper permissionHelper;
    /**
     * True until camera permission is known to be granted; startFaceAuth runs the face flow at
     * once only when it is false, otherwise onGranted starts it later.
     */
    public boolean permissionIdle = true;
    /**
     * Marker checked in onGranted, so a permission grant only starts the face flow when
     * startFaceAuth asked for it.
     */
    public String pendingAction;

    /**
     * Checkbox state is only mirrored into rememberMe here; it is sent as "1" or "0" when a
     * decision is submitted.
     */
    @Override
    public void setListeners() {
        authAgreement.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        sureButton.setOnClickListener(this);
        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                rememberMe = isChecked;
            }
        });
    }

    /**
     * Clicks flagged as fast double clicks are ignored before any branch runs, so repeated taps
     * cannot open two pages or send two decisions.
     */
    @Override
    public void onPerfectClick(View v, boolean isFastDoubleClick) {
        int vid = v.getId();
        if (isFastDoubleClick) return;
        if (vid == R.id.xaid_tv_auth_agreement) {
            Intent intentAgreement = new Intent(BrideRaGetAuthActivity.this, BrideRaWebviewActivity.class);
            intentAgreement.putExtra("webviewUrl", ApiEndpoints.dataProtocolH5);
            intentAgreement.putExtra("webviewTitle", "用户个人数据信息授权协议");
            intentAgreement.putExtra("isShowTopBar", true);
            startActivity(intentAgreement);
        } else if (vid == R.id.xaid_btn_cancel) {
            // 取消
            authorized = false;
            // PC-scan requests use the extended call so the result returns through
            // onAuthWithExtraResult; the empty face string means no face image object is attached.
            if ("typePcScanAuth".equals(authType)) {
                submitAuthorization(false, true, true, false, "");
            } else {
                submitAuthDecision(false, true, true);
            }
        } else if (vid == R.id.xaid_btn_sure) {
            // 去授权or去选择
            if ("0".equals(checkAllFlag)) {
                openWebviewForResult();
            } else {
                authorized = true;
                startFaceAuth();
            }
        }
    }

    /**
     * The request code 0x33 ties the result to onActivityResult; AppConfig2.isFinished is a shared
     * flag set before the page opens.
     */
    public final void openWebviewForResult() {
        AppConfig2.isFinished = true;
        Intent intent = new Intent(BrideRaGetAuthActivity.this, BrideRaWebviewActivity.class);
        intent.putExtra("webviewUrl", ApiEndpoints.healthDataContentH5);
        intent.putExtra("isShowTopBar", false);
        startActivityForResult(intent, 0x33);
    }

    /**
     * Order matters: the permission check runs first and may set permissionIdle to false
     * synchronously when everything is already granted, in which case the flow starts here;
     * otherwise it starts from onGranted after the user answers the system dialog.
     */
    public final void startFaceAuth() {
        pendingAction = "startMeldaVikFace";
        requestCameraPermission();
        if (!permissionIdle) {
            startAuthFlow();
        }
    }

    /**
     * Two face paths. PC-scan requests query a face configuration and, on success, store the
     * returned face image string as authToken and send it with an agree decision; the
     * showAgreement flag is passed as both the dismiss and waitForReturn arguments. Every other
     * type runs FaceVerifier and, on success, sends an agree decision through submitAuthDecision.
     */
    public final void startAuthFlow() {
        if ("typePcScanAuth".equals(authType)) {
            try {
                JSONObject faceJsonParams = new JSONObject();
                faceJsonParams.put("processEn", "data-auth");
                app.face.live.FaceVerifier.getInstance().queryFaceConfig(this, faceJsonParams, new app.face.live.FaceVerifier.FaceResultCallback() {
                    @Override
                    public void onResult(boolean success, String userFaceImage, boolean showAgreement, String message, String code) {
                        if (success) {
                            setAuthToken(BrideRaGetAuthActivity.this, userFaceImage);
                            submitAuthorizationFor(BrideRaGetAuthActivity.this, true, showAgreement, true, showAgreement, getAuthToken(BrideRaGetAuthActivity.this));
                        } else {
                            // On failure no request is sent; only the loading indicator is closed
                            // and the screen stays open.
                            SignVerifier.getInstance().dismissLoading();
                        }
                    }
                }, true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            FaceVerifier.getInstance().startProcess(this, 40, new FaceVerifier.FaceVerifyCallback() {
                @Override
                public void onSuccess() {
                    submitAuthDecisionFor(BrideRaGetAuthActivity.this, true, false, true);
                }

                @Override
                public void onFailure(String error, String code) {
                }
            }, AppConfig2.verifyEnabled, userInfo.getOtherPersonOpenId(), "", true, false);
        }
    }

    /**
     * Builds the extended authorization body. openId is the other person's id when
     * AppConfig2.verifyEnabled is set and the user's own id otherwise, the same choice used by
     * every request in this class. isAgree and rememberMe are "1" or "0", for example agree with
     * the box unticked gives isAgree "1" and rememberMe "0".
     */
    public final void submitAuthorization(boolean value, boolean dismiss, boolean callback, boolean waitForReturn, String faceUrl) {
        // Read and cleared in onAuthWithExtraResult, which then resets AppConfig2.startTime when
        // verification is off.
        waitingForReturn = waitForReturn;
        String r = rememberMe ? "1" : "0";
        JSONObject json = new JSONObject();
        try {
            json.put("serialNumber", serialNumber);
            if (AppConfig2.verifyEnabled) {
                json.put("openId", userInfo.getOtherPersonOpenId());
            } else {
                json.put("openId", userInfo.getOpenId());
            }
            json.put("deviceId", DeviceUtils.getDeviceId(this));
            json.put("carrierTypeId", 1);
            json.put("isAgree", value ? "1" : "0");
            json.put("rememberMe", r);
            json.put("qrCodeType", qrCodeType);
            // The face image goes in a separate JSON object and is sent only when non-empty;
            // otherwise null is passed in its place.
            if (!TextUtils.isEmpty(faceUrl)) {
                JSONObject userFaceJson = new JSONObject();
                userFaceJson.put("userFaceImg", faceUrl);
                presenter.requestAuthWithExtra(this, dismiss, callback, json, userFaceJson);
            } else {
                presenter.requestAuthWithExtra(this, dismiss, callback, json, null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Short decision body for the non-PC flow: openId, rememberMe and isAgree, plus authAppId only
     * for requests that came from a scanner.
     */
    public final void submitAuthDecision(boolean show, boolean dismiss, boolean callback) {
        JSONObject jsonObject = new JSONObject();
        String r = rememberMe ? "1" : "0";
        try {
            if (AppConfig2.verifyEnabled) {
                jsonObject.put("openId", userInfo.getOtherPersonOpenId());
            } else {
                jsonObject.put("openId", userInfo.getOpenId());
            }
            jsonObject.put("rememberMe", r);
            jsonObject.put("isAgree", show ? "1" : "0");
            if (isFromScanner) {
                jsonObject.put("authAppId", authAppId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        presenter.requestAuth(BrideRaGetAuthActivity.this, dismiss, callback, jsonObject);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 0x33 is the request code from openWebviewForResult. Only an OK result re-queries the
        // check-all state, and the answer comes back through onCheckAllStateResult, which updates
        // checkAllFlag.
        if (0x33 == requestCode && Activity.RESULT_OK == resultCode) {
            submitRuleIds();
        }
    }

    /**
     * Re-asks the server whether all rules are now selected, using the ruleIds stored on the
     * shared userInfo, which onCreate2 may have replaced with the intent's value.
     */
    public final void submitRuleIds() {
        JSONObject roleJson = new JSONObject();
        try {
            roleJson.put("ruleIds", userInfo.getRuleIds());
            if (AppConfig2.verifyEnabled) {
                roleJson.put("openId", userInfo.getOtherPersonOpenId());
            } else {
                roleJson.put("openId", userInfo.getOpenId());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        presenter.queryCheckAllState(this, roleJson);
    }

    /**
     * This and the other failure handlers show the server message when there is one, and a fixed
     * fallback text otherwise.
     */
    @Override
    public void onAppInfoFailed(String code, String error) {
        if (!TextUtils.isEmpty(error)) {
            ToastUtils.showText(error);
        } else {
            ToastUtils.showText("服务器接口异常");
        }
    }

    @Override
    public void onTermsFailed(String code, String info) {
        if (!TextUtils.isEmpty(info)) {
            ToastUtils.showText(info);
        } else {
            ToastUtils.showText("服务器接口异常");
        }
    }

    @Override
    public void onCheckAllStateFailed(String code, String info) {
        if (!TextUtils.isEmpty(info)) {
            ToastUtils.showText(info);
        } else {
            ToastUtils.showText("服务器接口异常");
        }
        // Resetting the flag to "0" makes the next sure tap reopen the selection page instead of
        // starting face auth.
        checkAllFlag = "0";
        if ("1".equals("0")) {
            sureButton.setText(getString(R.string.xaid_selector_confirm));
        } else {
            sureButton.setText(getString(R.string.xaid_to_auth));
        }
    }

    @Override
    public void onAuthWithExtraFailed(String code, String info) {
        if (!TextUtils.isEmpty(info)) {
            ToastUtils.showText(info);
        } else {
            ToastUtils.showText("服务器接口异常");
        }
        // The scan callback is optional, so it is null-checked before reporting failure with the
        // codes 2 and "-2".
        if (BrideRaReceiveHelper.getInstance().mThirdApplicationScanCallBack != null) {
            BrideRaReceiveHelper.getInstance().mThirdApplicationScanCallBack.thirdAppScanOnCallBackFail(2, "-2", "授权失败");
        }
    }

    @Override
    public void onAuthFailed(String code, String info) {
        if (!TextUtils.isEmpty(info)) {
            ToastUtils.showText(info);
        } else {
            ToastUtils.showText("服务器接口异常");
        }
        // Only the non-scanner flow reports failure to the data-request callback; scanner requests
        // just show the toast.
        if (!isFromScanner) {
            BrideRaReceiveHelper.getInstance().mAuthCallBack.dataByAuthOnCallBackFail(code, info);
        }
    }

    /**
     * authContent is shown as is. combineData is shown as plain text unless it contains the
     * health-data phrase, which then becomes a tappable link that opens the selection page.
     */
    @Override
    public void onTermsResult(String combineData, String authContent) {
        authSourceItems.setText(authContent);
        String sourceCombineData = combineData;
        if (sourceCombineData.contains("健康医疗数据")) {
            SpannableStringBuilder combineText = new SpannableStringBuilder();
            combineText.append(sourceCombineData);
            ClickableSpan click1 = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    openHealthDataPage(BrideRaGetAuthActivity.this);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // Turns off the default underline so only the color span marks the link.
                    ds.setUnderlineText(false);
                }
            };
            // Both spans cover the first occurrence of "健康医疗数据" in combineData.
            int phraseStart = sourceCombineData.indexOf("健康医疗数据");
            // The phrase is six characters, so a match starting at index 4 gives the span range 4
            // to 10.
            int phraseEnd = phraseStart + "健康医疗数据".length();
            combineText.setSpan(click1, phraseStart, phraseEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            combineText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.xaid_color_2372FF)), phraseStart, phraseEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            authItems.setText(combineText);
            // Without LinkMovementMethod the TextView would not send taps to the ClickableSpan.
            authItems.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            authItems.setText(sourceCombineData);
        }

    }

    /**
     * A result of "1" means every rule is selected; any other value keeps the user on the
     * selection step. The value is stored so the sure-button branch in onPerfectClick follows it.
     */
    @Override
    public void onCheckAllStateResult(String info) {
        checkAllFlag = info;
        if ("1".equals(info)) {
            // 可以去授权
            sureButton.setText(getString(R.string.xaid_selector_confirm));
        } else {
            // 去选择
            sureButton.setText(getString(R.string.xaid_to_auth));
        }
    }

    /**
     * Reads the request from the intent and shared config, sets the initial UI, then starts the
     * query chain with queryAppInfo.
     */
    @Override
    public void onCreate2(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionHelper = new PermissionHelper();
        }
        userInfo = AppConfig2.userInfo;
        authAppId = getIntent().getStringExtra("authAppId");
        ruleIds = getIntent().getStringExtra("ruleIds");
        isFromScanner = getIntent().getBooleanExtra("isFromScanner", false);
        serialNumber = getIntent().getStringExtra("serialNumber");
        qrCodeType = getIntent().getStringExtra("qrCodeType");
        checkAllFlag = getIntent().getStringExtra("isCheckAll");
        authType = getIntent().getStringExtra("authType");
        orderId = getIntent().getStringExtra("orderId");
        // The cached agreement hides the remember-me agreement row only when its authData is "0";
        // if no agreement is cached, the row stays visible.
        BrideRaAgreementEntity agreementEntity = IdentityCache.initialize(XaidApplication.getContext()).getAgreement();
        if (agreementEntity != null) {
            String authData = agreementEntity.getAuthData();
            if ("0".equals(authData)) {
                agreementLayout.setVisibility(View.GONE);
            } else {
                agreementLayout.setVisibility(View.VISIBLE);
            }
        } else {
            agreementLayout.setVisibility(View.VISIBLE);
        }
        if ("0".equals(checkAllFlag)) {
            sureButton.setText(getResources().getString(R.string.xaid_to_auth));
        } else {
            sureButton.setText(getResources().getString(R.string.xaid_ok));
        }
        // A scanner request asks about the app named in the intent; any other request asks about
        // this application's own id.
        String appId = !isFromScanner ? XaidApplication.appId : authAppId;
        if (isFromScanner) {
            // This writes to the shared AppConfig2.userInfo object, so the scanned ruleIds are
            // what later terms, check-all and app-detail requests send.
            userInfo.setRuleIds(ruleIds);
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appId", appId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        presenter.queryAppInfo(BrideRaGetAuthActivity.this, jsonObject);
    }

    /**
     * The logo arrives as a Base64 string and is decoded into a bitmap; then the terms for the
     * current ruleIds are requested, and their reply is handled in onTermsResult.
     */
    @Override
    public void onAppInfoResult(String appName, String appId, String appLogo) {
        thirdAppName.setText(appName);
        thirdAppIcon.setImageBitmap(BitmapUtils.fromBase64(appLogo));
        JSONObject jsonObject = new JSONObject();
        try {
            if (AppConfig2.verifyEnabled) {
                jsonObject.put("openId", userInfo.getOtherPersonOpenId());
            } else {
                jsonObject.put("openId", userInfo.getOpenId());
            }
            jsonObject.put("ruleIds", userInfo.getRuleIds());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        presenter.queryTerms(this, jsonObject);
    }

    @Override
    public int getLayoutId() {
        return R.layout.xaid_activity_get_auth_layout;
    }

    @Override
    public AuthorizationBridge createPresenter() {
        return new AuthorizationBridge();
    }

    /**
     * Passes the result to the helper with this activity as the PermissionCallback, which is how
     * onGranted and onDenied are reached.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Binds the view fields. It must run before onCreate2 and setListeners, because both use these
     * views.
     */
    @Override
    public void setupImmersiveBar() {
        thirdAppIcon = findViewById(R.id.xaid_iv_third_app_icon);
        thirdAppName = findViewById(R.id.xaid_tv_third_app_name);
        authItems = findViewById(R.id.xaid_tv_auth_items);
        authAgreement = findViewById(R.id.xaid_tv_auth_agreement);
        agreeCheckBox = findViewById(R.id.xaid_checkbox);
        cancelButton = findViewById(R.id.xaid_btn_cancel);
        sureButton = findViewById(R.id.xaid_btn_sure);
        authSourceItems = findViewById(R.id.xaid_tv_auth_source_items);
        LinearLayout agreement = findViewById(R.id.xaid_ll_do_auth_is_remember_me);
        agreementLayout = findViewById(R.id.xaid_ll_auth_agreement);
    }

    /**
     * Closes loading, reports to the optional scan callback with a success or cancel message
     * chosen by authorized, and always finishes the screen. Both outcomes use the scan callback's
     * success method.
     */
    @Override
    public void onAuthWithExtraResult() {
        if (waitingForReturn) {
            waitingForReturn = false;
            if (!AppConfig2.verifyEnabled) {
                AppConfig2.startTime = System.currentTimeMillis();
            }
        }
        SignVerifier.getInstance().dismissLoading();
        if (authorized) {
            if (BrideRaReceiveHelper.getInstance().mThirdApplicationScanCallBack != null) {
                BrideRaReceiveHelper.getInstance().mThirdApplicationScanCallBack.thirdAppScanOnCallBackSuccess(2, "授权成功");
            }
            ToastUtils.showText("授权成功");
        } else {
            if (BrideRaReceiveHelper.getInstance().mThirdApplicationScanCallBack != null) {
                BrideRaReceiveHelper.getInstance().mThirdApplicationScanCallBack.thirdAppScanOnCallBackSuccess(2, "取消授权");
            }
            ToastUtils.showText("取消授权");
        }
        finish();
    }

    /**
     * Four outcomes. Agreed and not from a scanner: request the app details, wrap them in a
     * BrideRaGetAuthEntity, close the matching activities and pass the entity to the data
     * callback. Agreed from a scanner: close loading and finish. Cancelled and not from a scanner:
     * close the matching activities and report "-2". Cancelled from a scanner: close loading and
     * finish.
     */
    @Override
    public void onAuthResult() {
        if (authorized) {
            ToastUtils.showText("授权成功");
            if (!isFromScanner) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    if (AppConfig2.verifyEnabled) {
                        jsonObject.put("openId", userInfo.getOtherPersonOpenId());
                    } else {
                        jsonObject.put("openId", userInfo.getOpenId());
                    }
                    jsonObject.put("ruleIds", userInfo.getRuleIds());
                    jsonObject.put("deviceId", DeviceUtils.getDeviceId(this));
                    // orderId is optional and is only added when the intent supplied a non-empty
                    // one.
                    if (!TextUtils.isEmpty(orderId)) {
                        jsonObject.put("orderId", orderId);
                    }
                    SignVerifier.getInstance().requestSignAndDismiss(this, false, true, ApiEndpoints.appDetails, jsonObject, null, new SignVerifier.ObjectCallback() {
                        @Override
                        public void onSuccess(JSONObject data, JSONObject data2) {
                            BrideRaGetAuthEntity entity = new BrideRaGetAuthEntity();
                            // Missing keys become null objects or empty strings through
                            // optJSONObject and optString, so the entity is built even from a
                            // partial reply.
                            entity.getData = data.optJSONObject("getData");
                            entity.proveData = data.optJSONObject("proveData");
                            entity.healthGetData = data.optJSONObject("healthGetData");
                            entity.dataUrl = data.optString("dataUrl");
                            entity.orderId = data.optString("orderId");
                            ActivityStack.getInstance().finishMatchingActivities();
                            if (BrideRaReceiveHelper.getInstance().mAuthCallBack != null) {
                                BrideRaReceiveHelper.getInstance().mAuthCallBack.dataByAuthOnCallBackSuccess(entity);
                            }
                        }

                        @Override
                        public void onError(String code, String info) {
                            if (!TextUtils.isEmpty(info)) {
                                ToastUtils.showText(info);
                            } else {
                                ToastUtils.showText("服务器接口异常");
                            }
                            // The matching activities are closed on error too, so the caller
                            // always gets a callback after the screen is gone.
                            ActivityStack.getInstance().finishMatchingActivities();
                            if (BrideRaReceiveHelper.getInstance().mAuthCallBack != null) {
                                BrideRaReceiveHelper.getInstance().mAuthCallBack.dataByAuthOnCallBackFail(code, info);
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                SignVerifier.getInstance().dismissLoading();
                finish();
            }
        } else {
            ToastUtils.showText("取消授权");
            if (!isFromScanner) {
                ActivityStack.getInstance().finishMatchingActivities();
                if (BrideRaReceiveHelper.getInstance().mAuthCallBack != null) {
                    BrideRaReceiveHelper.getInstance().mAuthCallBack.dataByAuthOnCallBackFail("-2", "取消授权");
                }
            } else {
                SignVerifier.getInstance().dismissLoading();
                finish();
            }
        }
    }

    /**
     * Clears the permission gate for later calls and resumes the face flow only when startFaceAuth
     * set the pending marker.
     */
    @Override
    public void onGranted(int requestCode) {
        permissionIdle = false;
        if ("startMeldaVikFace".equals(pendingAction)) {
            startAuthFlow();
        }
    }

    @Override
    public void onDenied(int requestCode, String[] allowedPermissions, String[] deniedPermissions) {
        // permissionIdle is set back to true, so the next startFaceAuth asks for permission again
        // instead of starting the flow.
        permissionHelper.showSettingsDialog(this, requestCode, deniedPermissions);
        permissionIdle = true;
        LogUtils2.print("权限", "showMissingPermissionDialog:" + requestCode);
    }

    /**
     * Below Android M, permissions are granted at install time, so the gate opens at once. On
     * newer versions the gate opens here only when nothing is denied; otherwise it waits for
     * onGranted.
     */
    public void requestCameraPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (permissionHelper.hasAnyDenied(permissions)) {
                permissionHelper.requestPermissions(this, 0x7c, permissions, permissionLabels);
            } else {
                permissionIdle = false;
            }
        } else {
            permissionIdle = false;
        }
    }

    /**
     * Static wrappers used from anonymous callbacks; each one passes its arguments to the matching
     * instance member of the given activity unchanged.
     */
    public static void openHealthDataPage(BrideRaGetAuthActivity activity) {
        activity.openWebviewForResult();
    }

    public static void submitAuthorizationFor(BrideRaGetAuthActivity activity, boolean value, boolean dismiss, boolean callback, boolean waitForReturn, String faceUrl) {
        activity.submitAuthorization(value, dismiss, callback, waitForReturn, faceUrl);
    }

    /**
     * Stores the face image string from the PC-scan face check and returns it, so it can be read
     * back with getAuthToken.
     */
    public static String setAuthToken(BrideRaGetAuthActivity activity, String v) {
        activity.authToken = v;
        return v;
    }

    public static void submitAuthDecisionFor(BrideRaGetAuthActivity activity, boolean show, boolean dismiss, boolean callback) {
        activity.submitAuthDecision(show, dismiss, callback);
    }

    public static boolean setRememberMe(BrideRaGetAuthActivity activity, boolean rememberMe) {
        activity.rememberMe = rememberMe;
        return rememberMe;
    }

    public static String getAuthToken(BrideRaGetAuthActivity activity) {
        return activity.authToken;
    }

}
