/*
 * Hosts an X5 web page in a native screen and serves as the native side of its JavaScript bridge.
 * Page messages arrive through the default JsMessageHandler set in initData and are posted to
 * messageHandler as what 1221. There Gson parses them into BrideRaFromH5Entity and a switch on the
 * message name dispatches them; replies go back through the X5WebView send methods. Actions that
 * need the camera or storage store a tag in eventType, call requestPermissions, and are resumed in
 * onGranted. Results reported by third-party flows are forwarded to callbacks held by the receive
 * and pay helper singletons, and in most cases the screen is then closed. initView has to run
 * before initData, because initData uses the web view and the back button that initView looks up.
 */
package com.lorriren.xaid.module.receive.view.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldavik.live.MeldavikHelper;
import com.lorriren.xaid.R;
import com.lorriren.xaid.common.XaidApplication;
import com.lorriren.xaid.common.callback.BrideRaOpenIdCallBack;
import com.lorriren.xaid.common.mvp.BaseMvpActivity;
import com.lorriren.xaid.module.receive.bean.BrideRaFromH5Entity;
import com.lorriren.xaid.module.receive.bean.BrideRaGetAuthEntity;
import com.lorriren.xaid.module.receive.bean.BrideRaReceiveUserInfoEntity;
import com.lorriren.xaid.module.receive.bean.BrideRaToH5Entity;
import com.lorriren.xaid.module.receive.helper.BrideRaPayIndexHelper;
import com.lorriren.xaid.module.receive.helper.BrideRaReceiveHelper;
import com.lorriren.xaid.scankit.XaidHwScanActivity;
import com.lorriren.xaid.webview.WebProgress;
import com.lorriren.xaid.webview.X5WebView;
import com.huawei.hms.ml.scan.HmsScan;

import java.io.File;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import app.activity.ActivityStack;
import app.lifecycle.ActionHandler;
import app.lifecycle.ActivityTask;
import app.api.endpoints.AppConfig2;
import app.ui.mvp.BasePresenter;
import app.permission.PermissionCallback;
import app.permission.PermissionHelper;
import app.logging.LogUtils2;
import app.logging.PreferenceHelper;
import app.logging.ToastUtils;
import app.core.common.lib.utils.image.ImageEncoder;
import ewallet.sdk.common.ui.image.BitmapUtils;
import sdk.lib.core.base.util.image.ImageSaver;
import com.google.gson.Gson;
import sdk.lib.core.camera.PhotoCaptureHelper;
import camera.device.IntentExtras;
import sdk.lib.core.camera.decode.BitmapDecoder;
import image.compress2.CompressListener;
import image.compress2.CompressPredicate;
import image.compress2.ImageCompressor2;
import app.identity.auth.CtidVerifier;
import app.identity.auth.SignVerifier;
import app.face.live.FaceVerifier;
import app.util.KeyboardHeightHelper;
import app.util.LoadCallback;
import sdk.lib.core.web.X5WebChromeClient;
import sdk.lib.core.web.X5WebViewClient;
import sdk.lib.core.web.bridge.JsMessageHandler;
import sdk.lib.core.web.bridge.JsResponseCallback;

/**
 * Implements PermissionCallback so that PermissionHelper can report onGranted and onDenied back
 * here and resume or reset the action waiting on a permission.
 */
public class BrideRaWebviewActivity extends BaseMvpActivity implements PermissionCallback {
    /**
     * 请求所需权限（拍照和读写）
     */
    public static final String[] cameraAndStoragePermissions =
        {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * 当拒绝了权限申请时弹出提示语（拍照和读写）
     */
    public static final String[] cameraAndStoragePermissionTips = {"拍照权限，", "读取权限，", "写入权限，"};

    /**
     * 请求所需权限（读写）
     */
    public static final String[] storagePermissions =
        {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * 当拒绝了权限申请时弹出提示语（读写）
     */
    public static final String[] storagePermissionTips = {"读取权限，", "写入权限，"};

    /**
     * Back button in the title bar; initData registers this activity as its click listener, and
     * onPerfectClick turns the click into closeWebView(false).
     */
    private FrameLayout titleBackLayout;
    private TextView titleView;
    /**
     * Replaced by every bridge message, including ones without params. A deferred action such as
     * startCamera, startFaceSdk or saveImageToAlbum therefore reads whatever params the most
     * recent message carried.
     */
    private BrideRaFromH5Entity.H5ParamsBean h5Params;
    /**
     * Created once by createH5Bean during initView and reused. saveImageToAlbum overwrites its
     * name and params on each call.
     */
    private BrideRaToH5Entity toH5Entity;
    // X5WebView
    private X5WebView webView;
    /**
     * Taken from the web view in initData and null before that. closeWebView, onKeyDown and
     * onDestroy check it for null before asking about full-screen state or releasing it.
     */
    private X5WebChromeClient webChromeHelper;
    private X5WebViewClient webViewClientHelper;
    private WebProgress progressBar;
    private View statusView;
    private RelativeLayout toolBar;
    /**
     * Defaults to true, the same default readIntentExtras uses for isShowTitle, so the title shows
     * unless the caller turns it off.
     */
    private boolean showTitle = true;

    // true 显示标题栏 false 不显示标题栏
    private boolean showTopBar;
    // false不显示进度条 true显示
    private boolean showLoadingProgress;

    private String webTitle;
    private String webUrl;
    /**
     * Forwarded to the page by sendAppAndSceneInfo, both on the first finished load and on each
     * getAppAndSceneInfo message.
     */
    private String thirdFlag;

    private PermissionHelper permissionHelper;
    /**
     * Tag of the action waiting for a permission result. onGranted compares it with the exact
     * strings set in the switch, so the scan action is stored as "sanQrCode" in both places. It
     * starts empty, which matches no branch.
     */
    private String eventType = "";
    /**
     * Both flags start true so that the first camera or photo action goes through
     * requestPermissions. They drop to false once the permission is granted or a check finds
     * nothing denied, and onDenied sets them back to true.
     */
    private boolean needsCameraPermission = true;
    private boolean needsPhotoPermission = true;

    /**
     * Set on the first onFinish, so user info and scene info are pushed to the page once per
     * activity rather than on every page load.
     */
    private boolean backListenerRegistered;
    /**
     * Set and cleared by the page's registerBackListener and unRegisterBackListener messages.
     * While it is true, onKeyDown hands the back key to the page instead of navigating.
     */
    private boolean backListenerEnabled = false;

    /**
     * Created without an explicit Looper while the activity's fields are initialised, so it is
     * bound to the main thread's looper. Every bridge message is therefore parsed and dispatched
     * on the UI thread, whichever thread the bridge called onMessage on.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 1221 is the what value set in initData's JsMessageHandler. Messages with any other
            // what value are ignored.
            if (msg.what == 1221) {
                String str = (String) msg.obj;
                BrideRaFromH5Entity h5Bean = new Gson().fromJson(str, BrideRaFromH5Entity.class);
                // Stored before the dispatch so the helpers called below, and any action resumed
                // later from onGranted, can read the params from the field.
                h5Params = h5Bean.params;

                String mEventType = h5Bean.name;
                // Each case names a page request. A name that matches no case does nothing and
                // sends no reply.
                switch (mEventType) {
                    case "getUserInfo":
                        if (webView != null) webView.requestUserInfo();
                        break;
                    case "getAppAndSceneInfo":
                        if (webView != null) webView.sendAppAndSceneInfo(thirdFlag);
                        break;

                    case "getCtidNum":
                        // This case and the other identity-data cases below do nothing when the
                        // message has no params, so the page gets no reply at all.
                        if (h5Params != null) {
                            LogUtils2.d("XAID_WEBVIEW_GET_CTID_NUM-mParamsBean" + h5Params.ctid);
                            getCtidAuthData("getCtidNum", h5Params);
                        }
                        break;
                    case "getEnrollmentIDCardData":
                        if (h5Params != null) {
                            LogUtils2.d("XAID_WEBVIEW_GET_ENROLLMENT_IDCARD_DATA-mParamsBean" + h5Params.ctid);
                            getEnrollmentIdCardData("getEnrollmentIDCardData", h5Params);
                        }
                        break;
                    case "getAuthIDCardData":
                        if (h5Params != null) {
                            LogUtils2.d("XAID_WEBVIEW_GET_AUTH_IDCARD_DATA-mParamsBean" + h5Params.ctid);
                            getAuthIdCardData("getAuthIDCardData", h5Params);
                        }
                        break;
                    case "getReqQRCodeData":
                        if (h5Params != null) {
                            LogUtils2.d("XAID_WEBVIEW_GET_REQ_QRCODE_DATA-mParamsBean" + h5Params.ctid);
                            getAuthCheckData("getReqQRCodeData", h5Params);
                        }
                        break;
                    case "createQRCodeImage":
                        if (h5Params != null) {
                            createQrCodeImage("createQRCodeImage", h5Params);
                        }
                        break;
                    case "closeWebView":
                        // Passing true finishes the activity directly unless a full-screen video
                        // is showing, in which case only full-screen mode is exited.
                        closeWebView(true);
                        break;
                    case "openCamera":
                        // Camera-type actions share one pattern. If a grant is still needed, the
                        // tag is saved and the permission flow is started, and onGranted runs the
                        // action once access is granted. Otherwise the action runs at once.
                        if (isCameraPermissionNeeded()) {
                            eventType = "openCamera";
                            requestPermissions();
                        } else {
                            startCamera();
                        }
                        break;
                    case "selectPhoto":
                        if (isPhotoPermissionNeeded()) {
                            eventType = "selectPhoto";
                            requestPermissions();
                        } else {
                            selectPhotoFromAlbum();
                        }
                        break;
                    case "scan":
                        if (isCameraPermissionNeeded()) {
                            eventType = "sanQrCode";
                            requestPermissions();
                        } else {
                            startScanActivity();
                        }
                        break;
                    case "openPhone":
                        if (null != h5Params) {
                            String phone = h5Params.phone;
                            callPhone(phone);
                        }
                        break;

                    case "basFace":
                        // If no permission is needed but the message has no params, nothing
                        // happens and no face result is sent.
                        if (isCameraPermissionNeeded()) {
                            eventType = "goToBasface";
                            requestPermissions();
                        } else if (h5Params != null) {
                            startBasFace();
                        }
                        break;
                    case "openFaceSDK":
                        if (isCameraPermissionNeeded()) {
                            eventType = "goToOpenBasfaceSdk";
                            requestPermissions();
                        } else if (h5Params != null) {
                            startFaceSdk();
                        }
                        break;


                    case "cancelXid":
                        // Clears the stored openId, reports an empty openId to the host app, then
                        // finishes this screen and the activities matched by ActivityStack.
                        PreferenceHelper.getInstance().putString("openId", "");
                        BrideRaReceiveHelper.getInstance().openIdCallBackResultToApp("");
                        closeWebView(true);
                        ActivityStack.getInstance().finishMatchingActivities();
                        break;


                    case "getAppAndSceneInfoCallback":
                        // Runs only when both the params and their thirdInfo are present.
                        if (h5Params != null) {
                            BrideRaFromH5Entity.H5ParamsBean.ThirdInfo thirdInfo = h5Params.thirdInfo;
                            if (thirdInfo != null) {
                                handleThirdPartyResult(thirdInfo);
                            }
                        }
                        break;
                    case "getApplyData":
                        if (h5Params != null) {
                            getApplyData("getApplyData", h5Params);
                        }
                        break;
                    case "registerBackListener":
                        backListenerEnabled = true;
                        break;
                    case "unRegisterBackListener":
                        backListenerEnabled = false;
                        break;
                    case "saveImageToPhotoAlbum":
                        if (isPhotoPermissionNeeded()) {
                            eventType = "savePhoto";
                            requestPermissions();
                        } else {
                            saveImageToAlbum();
                        }
                        break;
                    case "addShortCut":
                        // The openId callback passed here has an empty body. The ActivityTask
                        // tells the page through addShortCut when the helper runs it.
                        BrideRaReceiveHelper.getInstance().setShortCuts(BrideRaWebviewActivity.this, new BrideRaOpenIdCallBack() {
                            @Override
                            public void openIdOnCallBackEvent(String openId) {

                            }
                        }, new ActivityTask() {
                            @Override
                            public void execute() {
                                if (webView != null) webView.addShortCut();
                            }
                        });
                        break;
                    case "doNetworkRequest":
                        try {
                            if (h5Params != null) {
                                // networkRequestInfo is read without a null check. Its data string
                                // becomes the request head and its file string the request body.
                                String eventId = h5Params.networkRequestInfo.eventId;
                                LogUtils2.d("eventId-mParamsBean" + eventId);
                                String url = h5Params.networkRequestInfo.url;
                                LogUtils2.d("isDoVerifyRequest-url" + url);
                                boolean isDoVerifyRequest = h5Params.networkRequestInfo.isDoVerifyRequest;
                                LogUtils2.d("isDoVerifyRequest-mParamsBean" + isDoVerifyRequest);
                                String reqHeadStr = h5Params.networkRequestInfo.data;
                                String reqBodyStr = h5Params.networkRequestInfo.file;
                                JSONObject reqHead = null;
                                JSONObject reqBody = null;

                                // An empty or null string leaves the JSON object null instead of
                                // throwing, so a request may go out with no head, no body, or
                                // neither.
                                if (!TextUtils.isEmpty(reqHeadStr)) {
                                    reqHead = new JSONObject(reqHeadStr);
                                }
                                if (!TextUtils.isEmpty(reqBodyStr)) {
                                    reqBody = new JSONObject(reqBodyStr);
                                }


                                // The signed result goes back tagged with the eventId the page
                                // sent, so the page can match replies to requests. On error the
                                // same five slots carry errorMessage, resBody, errorCode and an
                                // empty string, where a success carries reqBody, signatureTs,
                                // nonce and signature.
                                SignVerifier.getInstance().requestSignWithDismissFlag(BrideRaWebviewActivity.this, isDoVerifyRequest, eventId,
                                    false, false, url, reqHead, reqBody, new SignVerifier.StringCallback() {
                                        @Override
                                        public void onSuccess(String eventId, String reqBody, String signatureTs, String nonce, String signature) {
                                            if (webView != null) webView.sendNetworkResult(eventId, reqBody, signatureTs, nonce, signature);
                                        }

                                        @Override
                                        public void onError(String eventId, String errorCode, String errorMessage, String resBody) {
                                            if (webView != null) webView.sendNetworkResult(eventId, errorMessage, resBody, errorCode, "");
                                        }
                                    });


                            }
                        } catch (JSONException e) {
                            // Malformed head or body JSON ends the case here, before SignVerifier
                            // is called, so the page gets no network result for that eventId.
                            e.printStackTrace();
                        }
                        break;
                }
            }
        }
    };

    /**
     * Routes a third-party outcome to the matching helper callback. Most names count as success
     * only when retCode is exactly "0", so a null or any other code is reported as a failure;
     * verifyByXID uses the isSuccess flag instead. Every name except showXIDWithPattern then
     * closes this screen and finishes the matching activities. Unknown names do nothing.
     */
    private void handleThirdPartyResult(BrideRaFromH5Entity.H5ParamsBean.ThirdInfo thirdInfo) {
        String thirdName = thirdInfo.thirdName;
        switch (thirdName) {
            case "getDataByAuth":
                if ("0".equals(thirdInfo.retCode)) {
                    String resultStr = thirdInfo.result;
                    try {
                        // optJSONObject returns null and optString returns an empty string for
                        // missing keys, so a partial result still reaches the callback.
                        // Unparseable JSON skips the callback, but the screen is still closed
                        // below.
                        JSONObject data = new JSONObject(resultStr);

                        BrideRaGetAuthEntity authEntity = new BrideRaGetAuthEntity();
                        authEntity.getData = data.optJSONObject("getData");
                        authEntity.proveData = data.optJSONObject("proveData");
                        authEntity.healthGetData = data.optJSONObject("healthGetData");
                        authEntity.dataUrl = data.optString("dataUrl");
                        authEntity.orderId = data.optString("orderId");

                        if (BrideRaReceiveHelper.getInstance().mAuthCallBack != null) {
                            BrideRaReceiveHelper.getInstance().mAuthCallBack.dataByAuthOnCallBackSuccess(authEntity);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    if (BrideRaReceiveHelper.getInstance().mAuthCallBack != null) {
                        BrideRaReceiveHelper.getInstance().mAuthCallBack.dataByAuthOnCallBackFail(thirdInfo.retCode, thirdInfo.retMsg);
                    }
                }
                closeWebView(true);
                ActivityStack.getInstance().finishMatchingActivities();
                break;
            case "doPay":
                if ("0".equals(thirdInfo.retCode)) {
                    // A missing callback on the pay helper skips the notification silently, but
                    // the screen closes anyway.
                    if (BrideRaPayIndexHelper.getInstance().mPayResultCallBack != null) {
                        BrideRaPayIndexHelper.getInstance().mPayResultCallBack.payOnCallBackSuccess(thirdInfo.orderId, thirdInfo.partnerOrderId);
                    }
                } else {
                    if (BrideRaPayIndexHelper.getInstance().mPayResultCallBack != null) {
                        BrideRaPayIndexHelper.getInstance().mPayResultCallBack.payOnCallBackFail(thirdInfo.retCode, thirdInfo.retMsg);
                    }
                }
                closeWebView(true);
                ActivityStack.getInstance().finishMatchingActivities();

                break;
            case "verifyByXID":
                if (thirdInfo.isSuccess) {
                    if (BrideRaReceiveHelper.getInstance().mBrideRaVerifyCallBack != null) {
                        BrideRaReceiveHelper.getInstance().mBrideRaVerifyCallBack.verifyOnCallBackSuccess();
                    }
                } else {
                    if (BrideRaReceiveHelper.getInstance().mBrideRaVerifyCallBack != null) {
                        BrideRaReceiveHelper.getInstance().mBrideRaVerifyCallBack.verifyOnCallBackFail(thirdInfo.retCode, thirdInfo.retMsg);
                    }
                }
                closeWebView(true);
                ActivityStack.getInstance().finishMatchingActivities();

                break;
            case "getQrCodeData":
                if ("0".equals(thirdInfo.retCode)) {
                    if (BrideRaReceiveHelper.getInstance().mBrideRaQrcodeCallBack != null) {
                        BrideRaReceiveHelper.getInstance().mBrideRaQrcodeCallBack.qrcodeOnCallBackSuccess(thirdInfo.imgStream);
                    }
                } else {
                    if (BrideRaReceiveHelper.getInstance().mBrideRaQrcodeCallBack != null) {
                        BrideRaReceiveHelper.getInstance().mBrideRaQrcodeCallBack.qrcodeOnCallBackFail(thirdInfo.retCode, thirdInfo.retMsg);
                    }
                }
                closeWebView(true);
                ActivityStack.getInstance().finishMatchingActivities();

                break;
            case "showXIDWithPattern":
                // Updates the in-memory user info, stores the openId in preferences and notifies
                // the host app, but leaves the page open.
                BrideRaReceiveUserInfoEntity userInfo = AppConfig2.userInfo;
                if (userInfo != null) {
                    userInfo.setOpenId(thirdInfo.openID);
                }
                PreferenceHelper.getInstance().putString("openId", thirdInfo.openID);
                BrideRaReceiveHelper.getInstance().openIdCallBackResultToApp(thirdInfo.openID);
                break;
            case "obtainQrCodeScanningInformation":
            // Both scan-related names share one handling path and pass businessType through to the
            // callback.
            case "openBrideRaScanPreview":
                if ("0".equals(thirdInfo.retCode)) {
                    if (BrideRaReceiveHelper.getInstance().mThirdApplicationScanCallBack != null) {
                        BrideRaReceiveHelper.getInstance().mThirdApplicationScanCallBack.thirdAppScanOnCallBackSuccess(thirdInfo.businessType, thirdInfo.retMsg);
                    }
                } else {
                    if (BrideRaReceiveHelper.getInstance().mThirdApplicationScanCallBack != null) {
                        BrideRaReceiveHelper.getInstance().mThirdApplicationScanCallBack.thirdAppScanOnCallBackFail(thirdInfo.businessType, thirdInfo.retCode, thirdInfo.retMsg);
                    }
                }
                closeWebView(true);
                ActivityStack.getInstance().finishMatchingActivities();
                break;
            case "doQuickLogin":
                // Forwards openID without looking at retCode, then closes.
                BrideRaReceiveHelper.getInstance().openIdCallBackResultToApp(thirdInfo.openID);
                closeWebView(true);
                ActivityStack.getInstance().finishMatchingActivities();
                break;
            case "getDataByFace":
                if ("0".equals(thirdInfo.retCode)) {
                    if (BrideRaReceiveHelper.getInstance().mBrideRaDataByFaceCallBack != null) {
                        BrideRaReceiveHelper.getInstance().mBrideRaDataByFaceCallBack.dataByFaceOnCallBackSuccess(thirdInfo.data);
                    }
                } else {
                    if (BrideRaReceiveHelper.getInstance().mBrideRaDataByFaceCallBack != null) {
                        BrideRaReceiveHelper.getInstance().mBrideRaDataByFaceCallBack.dataByFaceOnCallBackFail(thirdInfo.retCode, thirdInfo.retMsg);
                    }
                }
                closeWebView(true);
                ActivityStack.getInstance().finishMatchingActivities();
                break;

        }
    }

    /**
     * 拨打电话
     *
     * @param phone 电话
     */
    public void dialPhone(String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + phone);
        intent.setData(data);
        startActivity(intent);
    }


    private void callPhone(String phone) {
        dialPhone(phone);

    }

    /**
     * 显示定制化 ToolBar
     *
     * @param title ToolBar 上的标题
     */
    private void showToolBar(String title) {
        toolBar.setVisibility(View.VISIBLE);
        titleView.setText(title);
    }

    /**
     * The five CtidVerifier wrappers below follow one pattern. Each builds an AuthServiceData
     * holding the result string, the error code and the message, and sends it with the page's own
     * event name so the page can tell which request it answers. They differ only in the verifier
     * call and the field that holds the data; here the field is validDate.
     */
    private void getCtidAuthData(final String eventType, final BrideRaFromH5Entity.H5ParamsBean p) {
        CtidVerifier.getInstance().queryValidDate(p.ctid, new CtidVerifier.Callback2() {

            @Override
            public void onResult(int errorCode, String msg, String data) {
                BrideRaToH5Entity.Param.AuthServiceData authServiceData = new BrideRaToH5Entity.Param.AuthServiceData();
                authServiceData.validDate = data;
                authServiceData.code = errorCode;
                authServiceData.msg = msg;
                if (webView != null) webView.sendAuthServiceData(eventType, authServiceData);
            }
        });
    }

    /**
     * 获取数字身份二维码图片
     */
    private void createQrCodeImage(final String eventType, final BrideRaFromH5Entity.H5ParamsBean p) {
        // The QR content and width come from the page, and the resulting image string goes into
        // bitmapToBase64.
        CtidVerifier.getInstance().createQrCode(this, p.content, p.width, new CtidVerifier.Callback2() {
            @Override
            public void onResult(int errorCode, String msg, String data) {
                BrideRaToH5Entity.Param.AuthServiceData authServiceData = new BrideRaToH5Entity.Param.AuthServiceData();
                authServiceData.bitmapToBase64 = data;
                authServiceData.code = errorCode;
                authServiceData.msg = msg;
                if (webView != null) webView.sendAuthServiceData(eventType, authServiceData);
            }
        });
    }

    /**
     * 获取实名认证校验数据
     */
    private void getAuthCheckData(final String eventType, final BrideRaFromH5Entity.H5ParamsBean p) {
        // Passes ctid, app id, org id and random number from the page. The result is returned in
        // checkData.
        CtidVerifier.getInstance().requestQrCode(this, p.ctid, p.ctidAppId, p.ctidOrgId, p.randomNum, new CtidVerifier.Callback2() {

            @Override
            public void onResult(int errorCode, String msg, String data) {
                BrideRaToH5Entity.Param.AuthServiceData authServiceData = new BrideRaToH5Entity.Param.AuthServiceData();
                authServiceData.checkData = data;
                authServiceData.code = errorCode;
                authServiceData.msg = msg;
                if (webView != null) webView.sendAuthServiceData(eventType, authServiceData);
            }
        });
    }

    /**
     * 获取实名认证数据
     */
    private void getAuthIdCardData(final String eventType, final BrideRaFromH5Entity.H5ParamsBean p) {
        // The result is returned in idcardAuthData.
        CtidVerifier.getInstance().authIdCard(this, p.ctid, p.ctidAppId, p.ctidOrgId, p.randomNum, new CtidVerifier.Callback2() {

            @Override
            public void onResult(int errorCode, String msg, String data) {
                BrideRaToH5Entity.Param.AuthServiceData authServiceData = new BrideRaToH5Entity.Param.AuthServiceData();
                authServiceData.idcardAuthData = data;
                authServiceData.code = errorCode;
                authServiceData.msg = msg;
                if (webView != null) webView.sendAuthServiceData(eventType, authServiceData);
            }
        });
    }

    /**
     * 获取注册实名认证数据
     */
    private void getEnrollmentIdCardData(final String eventType, final BrideRaFromH5Entity.H5ParamsBean p) {
        // Also fills idcardAuthData, the same field as getAuthIdCardData, so the event name is
        // what tells the two replies apart.
        CtidVerifier.getInstance().enrollIdCard(this, p.ctid, p.ctidAppId, p.ctidOrgId, p.randomNum, new CtidVerifier.Callback2() {

            @Override
            public void onResult(int errorCode, String msg, String data) {
                BrideRaToH5Entity.Param.AuthServiceData authServiceData = new BrideRaToH5Entity.Param.AuthServiceData();
                authServiceData.idcardAuthData = data;
                authServiceData.code = errorCode;
                authServiceData.msg = msg;
                if (webView != null) webView.sendAuthServiceData(eventType, authServiceData);
            }
        });
    }

    /**
     * 获取应用范围接口授权码
     */
    private void getApplyData(final String eventType, final BrideRaFromH5Entity.H5ParamsBean p) {
        // Needs no ctid, only the app id, org id and applyDataType. The result is returned in
        // applyData.
        CtidVerifier.getInstance().applyForCert(this, p.ctidAppId, p.ctidOrgId, p.applyDataType
            , new CtidVerifier.Callback2() {
                @Override
                public void onResult(int errorCode, String msg, String data) {
                    BrideRaToH5Entity.Param.AuthServiceData authServiceData = new BrideRaToH5Entity.Param.AuthServiceData();
                    authServiceData.applyData = data;
                    authServiceData.code = errorCode;
                    authServiceData.msg = msg;
                    if (webView != null) webView.sendAuthServiceData(eventType, authServiceData);
                }
            });
    }

    /**
     * Leaving full-screen mode takes priority even when closePage is true. With closePage false,
     * the web history is stepped back first and the screen finishes only when there is no history
     * left. Bridge actions pass true and the title back button passes false.
     */
    private void closeWebView(boolean closePage) {
        if (webChromeHelper != null && webChromeHelper.isFullScreen()) {
            // 退出全屏状态
            webChromeHelper.exitFullScreen();
        } else if (closePage) {
            setResult(RESULT_OK);
            finish();
        }else{
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webChromeHelper != null && webChromeHelper.isFullScreen()) {
                // 退出全屏状态
                webChromeHelper.exitFullScreen();
                return true;
            } else if (backListenerEnabled) {
                // 通知前端发送拦截事件
                webView.registerBackListener();
                return true;
            } else if (webView.canGoBack() && event.getRepeatCount() == 0) {
                webView.goBack();
                return true;
            } else {
                setResult(RESULT_OK);
                finish();
            }
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results are handed to PermissionHelper, which calls onGranted or onDenied on this
        // activity.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * 处理权限申请回调
     *
     * @param requestCode 请求码
     */
    @Override
    public void onGranted(int requestCode) {
        LogUtils2.d("mEventType=" + eventType);
        LogUtils2.d("请求权限成功:" + requestCode);
        if ("openCamera".equals(eventType)) {
            needsCameraPermission = false;
            startCamera();
        } else if ("selectPhoto".equals(eventType)) {
            needsPhotoPermission = false;
            selectPhotoFromAlbum();
        } else if ("sanQrCode".equals(eventType)) {
            needsCameraPermission = false;
            startScanActivity();
        } else if ("goToOpenBasfaceSdk".equals(eventType)) {
            needsCameraPermission = false;
            startFaceSdk();
        } else if ("goToBasface".equals(eventType)) {
            needsCameraPermission = false;
            startBasFace();
        } else if ("savePhoto".equals(eventType)) {
            needsPhotoPermission = false;
            saveImageToAlbum();
        }
    }

    /**
     * 处理权限申请回调
     *
     * @param requestCode 请求码
     */
    @Override
    public void onDenied(int requestCode, String[] deniedPermissions, String[] deniedTips) {
        // The photo actions reset only the photo flag and every other tag resets the camera flag,
        // so the next request for that action asks again. The settings dialog shows the tips for
        // the denied permissions.
        if ("selectPhoto".equals(eventType) || "savePhoto".equals(eventType)) {
            needsPhotoPermission = true;
        } else {
            needsCameraPermission = true;
        }
        permissionHelper.showSettingsDialog(this, requestCode, deniedTips);
    }

    /**
     * Only types 1, 2 and 4 open the helper's camera, whose result comes back through
     * onActivityResult; type 3 opens the custom camera. Any other type, or missing params, does
     * nothing and sends no reply.
     */
    private void startCamera() {
        if (h5Params == null) {
            return;
        }
        int cameraType = h5Params.cameraType;
        if (cameraType == 1 || cameraType == 2 || cameraType == 4) {
            PhotoCaptureHelper.getInstance().openCamera(this, h5Params.cameraType);
        } else if (cameraType == 3) {
            PhotoCaptureHelper.getInstance().openCustomCamera(this, new ActionHandler() {
                @Override
                public boolean shouldHandle(String filePath) {
                    // The captured path is compressed and sent to the page, and false is returned
                    // after sending. onAction reports an empty image with status "1", the failure
                    // value used throughout this file.
                    sendPickedImage(filePath, "openCamera");
                    return false;
                }

                @Override
                public void onAction() {
                    if (webView != null) webView.sendBase64Image("openCamera", "", "1");
                }
            });
        }
    }

    private void selectPhotoFromAlbum() {
        // The chosen image returns through onActivityResult.
        PhotoCaptureHelper.getInstance().openGallery(this);
    }

    /**
     * 启动扫一扫页面
     */
    private void startScanActivity() {
        // Request code 37 matches the scan branch in onActivityResult, which reads the HmsScan
        // result from the "scanResult" extra.
        Intent intent = new Intent(this, XaidHwScanActivity.class);
        startActivityForResult(intent, 37);
    }

    private void saveImageToAlbum() {
        // The image comes from the base64 string the page sent in the current params.
        Bitmap bitmap = BitmapUtils.fromBase64(h5Params.imageBase64Str);
        toH5Entity.name = "saveImageToPhotoAlbum";
        toH5Entity.params = new BrideRaToH5Entity.Param();
        ImageSaver.saveToAlbum(this, bitmap, true, new ImageSaver.SaveCallback() {
            @Override
            public void onSuccess() {
                // The status reads "1" on success and "0" on failure, the reverse of the image
                // status flag used in sendBase64Image.
                toH5Entity.params.isSuccess = "1";
            }

            @Override
            public void onFailure() {
                toH5Entity.params.isSuccess = "0";
            }
        });
        // The reply is serialized from the shared toH5Entity under the name saveImageToPhotoAlbum
        // and sent through sendAppAndSceneInfoJson.
        webView.sendAppAndSceneInfoJson(new Gson().toJson(toH5Entity));
    }

    private void startFaceSdk() {
        // Copies the page's isBankFaceSDK value into a static on XaidApplication before starting
        // the face flow, and actionNumber is converted to an Integer for the call.
        XaidApplication.isBankFaceSDK = h5Params.isBankFaceSDK;
        FaceVerifier.getInstance().startMeldavikFace(this, Integer.valueOf(h5Params.actionNumber), new MeldavikHelper.IBASFaceCallback() {
            @Override
            public void onBASFaceCallbackFail(Activity activity, String failCode, String failMsg) {
                // Both outcomes dismiss the SignVerifier loading indicator. On failure the message
                // is shown as a toast and the page gets false with no image.
                SignVerifier.getInstance().dismissLoading();
                ToastUtils.show(failMsg);
                if (webView != null) webView.sendFaceResult("openFaceSDK", false, "");
            }

            @Override
            public void onBASFaceCallbackSuccess(Activity activity, String base64Str) {
                SignVerifier.getInstance().dismissLoading();
                sendPickedImage(base64Str, "openFaceSDK");
            }
        }, true);
    }

    private void startBasFace() {
        // An empty basType shows a toast and returns without any reply to the page.
        String basType = h5Params.basType;
        try {
            if (TextUtils.isEmpty(basType)) {
                ToastUtils.show("业务类型为空");
                return;
            }


            JSONObject jsonObject = new JSONObject();
            // The business type is sent to FaceVerifier under the key "processEn".
            jsonObject.put("processEn", basType);
            FaceVerifier.getInstance().queryFaceConfig(this, jsonObject, new FaceVerifier.FaceResultCallback() {
                @Override
                public void onResult(boolean success, String resultData, boolean isAuth, String customerId, String returnErrorMSG) {
                    if (!success) {
                        ToastUtils.show(returnErrorMSG);
                    }

                    // The result is sent under the event name "basFace" whether or not it
                    // succeeded; a failure also shows returnErrorMSG as a toast.
                    if (webView != null) webView.sendFaceResult("basFace", success, resultData);
                }
            }, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Compresses the image at quality 100, decodes it to a bitmap, encodes it as base64 and sends
     * it to the page under the given event. Only openCamera, selectPhoto and openFaceSDK produce a
     * reply on success.
     */
    private void sendPickedImage(String filePath, String event) {
        ImageCompressor2.with(this)
            .load(filePath)
            .setQuality(100)
            .filter(new CompressPredicate() {
                @Override
                public boolean accept(String filePath) {
                    // Only non-empty paths that do not end in ".gif" are accepted; the check
                    // ignores case, so "A.GIF" is skipped as well.
                    return !TextUtils.isEmpty(filePath) && !filePath.toLowerCase().endsWith(".gif");
                }
            })
            .setListener(new CompressListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(File file) {
                    LogUtils2.i("file==");
                    Bitmap bitmap = BitmapDecoder.with(BrideRaWebviewActivity.this).decode(file);

                    // If decoding fails, or the web view has already been destroyed in onDestroy,
                    // nothing is sent.
                    if (bitmap == null || webView == null) {
                        return;
                    }

                    String base64Str = ImageEncoder.toBase64(bitmap);

                    if ("openCamera".equals(event)) {
                        webView.sendBase64Image("openCamera", base64Str, "0");
                    } else if ("selectPhoto".equals(event)) {
                        webView.sendBase64Image("selectPhoto", base64Str, "0");
                    } else if ("openFaceSDK".equals(event)) {
                        webView.sendFaceResult("openFaceSDK", true, base64Str);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    if (webView == null) {
                        return;
                    }
                    // On failure a face event reports false with no image, and any other event
                    // gets an empty image with status "1".
                    if ("openFaceSDK".equals(event)) {
                        webView.sendFaceResult("openFaceSDK", false, "");
                    } else {
                        webView.sendBase64Image(event, "", "1");
                    }
                }
            })
            .launch();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request code 18, a RESULT_OK with data is passed to PhotoCaptureHelper.handleResult,
        // and a cancel reports a failed selectPhoto.
        if (18 == requestCode) {
            if (Activity.RESULT_OK == resultCode && null != data) {
                //选择照片的回调
                if (data != null) {
                    PhotoCaptureHelper.getInstance().handleResult(this, data);
                }
            } else if (resultCode == 0) {
                webView.sendBase64Image("selectPhoto", "", "1");
            }
        } else if (17 == requestCode) {
            // For request code 17, only result code 1 with a non-empty image path produces a
            // selectPhoto image; any other result sends nothing.
            if (1 == resultCode && null != data) {
                String filePath = IntentExtras.getImagePath(data);
                if (!TextUtils.isEmpty(filePath)) {
                    sendPickedImage(filePath, "selectPhoto");
                }
            }
        } else if (2 == requestCode || 1 == requestCode || 4 == requestCode) {
            // For request codes 1, 2 and 4, result code 17 with a non-empty image path is sent as
            // an openCamera image.
            if (resultCode == 17) {
                if (data != null) {
                    final String filePath = IntentExtras.getImagePath(data);
                    if (!TextUtils.isEmpty(filePath)) {
                        if (17 == resultCode) {
                            sendPickedImage(filePath, "openCamera");
                        }
                    }
                }
            } else if (resultCode == 0) {
                webView.sendBase64Image("openCamera", "", "1");
            }
        } else if (37 == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                // The shown scan text is sent with status "0". Result code -2 shows the
                // decode-failure string and sends "-2", and a cancel sends "-1" with status "1".
                HmsScan hmsScan = data.getParcelableExtra("scanResult");
                webView.sendScanEvent("0", hmsScan.getShowResult(), "0");
            } else if (-2 == resultCode) {
                ToastUtils.show(getResources().getString(R.string.xaid_decode_fail));
                webView.sendScanEvent("-2", "", "0");
            } else if (resultCode == 0) {
                webView.sendScanEvent("-1", "", "1");
            }
        }
    }

    @Override
    public void initParams(Bundle savedInstanceState) {

    }

    @Override
    public void initView() {

        LogUtils2.d("webview==initview111111");
        initStatusBar(true, R.id.xaid_status_view, R.color.xaidWhite);
        super.initView();
        LogUtils2.d("webview==initview222222");
        readIntentExtras();

        titleBackLayout = (FrameLayout) findViewById(R.id.fl_title_back);
        titleView = (TextView) findViewById(R.id.toolbar_title);

        // 获取XWebView
        webView = (X5WebView) findViewById(R.id.xaid_digital_identity_webview);

        // 获取ProgressBar
        progressBar = (WebProgress) findViewById(R.id.xaid_webview_progress);

        // 获取statusview
        statusView = (View) findViewById(R.id.xaid_status_view);

        toolBar = (RelativeLayout) findViewById(R.id.xaid_base_tool_bar);

        updateViewVisibility();
        createH5Bean();
        // android 6.0及以上版本动态申请相机权限
        if (Build.VERSION.SDK_INT >= 23) {
            // Created only on API 23 and above; requestPermissions touches permissionHelper only
            // under the same version check.
            permissionHelper = new PermissionHelper();
        }
        requestPermissions();
    }

    /**
     * The storage set is checked first, then the camera-and-storage set, and both requests use
     * code 124. Example: with storage granted and camera denied, needsPhotoPermission becomes
     * false and all three permissions are requested. When nothing is denied, onGranted(124) runs
     * the action saved in eventType at once. Below API 23 both flags are cleared.
     */
    public void requestPermissions() {
        // android 6.0及以上版本动态申请相机权限
        if (Build.VERSION.SDK_INT >= 23) {
            // 判断读写权限
            if (permissionHelper.hasAnyDenied(storagePermissions)) {
                permissionHelper.requestPermissions(this, 124, storagePermissions, storagePermissionTips);
            } else {
                needsPhotoPermission = false;
            }
            if (permissionHelper.hasAnyDenied(cameraAndStoragePermissions)) {
                permissionHelper.requestPermissions(this, 124, cameraAndStoragePermissions, cameraAndStoragePermissionTips);
            } else {
                needsCameraPermission = false;
                onGranted(124);
            }
        } else {
            needsPhotoPermission = false;
            needsCameraPermission = false;
        }
    }

    /**
     * The dispatcher reads these flags to decide between running an action and asking for
     * permission first.
     */
    private boolean isCameraPermissionNeeded() {
        return needsCameraPermission;
    }

    private boolean isPhotoPermissionNeeded() {
        return needsPhotoPermission;
    }

    @Override
    public void initData() {

        // initData requires initView to have run, because it uses titleBackLayout and webView,
        // which initView looks up.
        KeyboardHeightHelper.attach(BrideRaWebviewActivity.this);
        titleBackLayout.setOnClickListener(this);
        // 获取webchromeHelper
        webChromeHelper = webView.getX5WebChromeClient();
        // 获取webviewclientHelper
        webViewClientHelper = webView.getX5WebViewClient();
        // 处理网页进度的变化状态
        webChromeHelper.setWebCallback(webViewCallback);
        // 处理网络状态
        webViewClientHelper.setWebCallback(webViewCallback);
        LogUtils2.d("webview==load url1111111");
        if (!TextUtils.isEmpty(webUrl)) {
            // A random UUID is appended after "?", so each load requests a distinct URL. Nothing
            // is loaded when no URL was passed in.
            webView.loadUrl(webUrl + "?" + UUID.randomUUID());
            LogUtils2.d("webview==load url222222");
            LogUtils2.d("url" + webUrl + "?" + UUID.randomUUID());
        }

        webView.setDefaultHandler(new JsMessageHandler() {
            @Override
            public void onMessage(String data, JsResponseCallback function) {
                LogUtils2.d("======" + data);
                // The bridge message is posted to messageHandler, so parsing and dispatch happen
                // in handleMessage on the main thread instead of in this callback.
                Message message = messageHandler.obtainMessage();
                message.what = 1221;
                message.obj = data;
                messageHandler.sendMessage(message);
            }

        });
    }

    /**
     * Shared load callback that shows progress, sets the title from the page and pushes startup
     * data after the first load.
     */
    private LoadCallback webViewCallback = new LoadCallback() {
        @Override
        public void onFinish() {
            // Makes the status view visible on every finished load, whatever showTopBar selected
            // in updateViewVisibility.
            statusView.setVisibility(View.VISIBLE);
            if (showLoadingProgress) {
                progressBar.hide();
            }

            if (!backListenerRegistered) {
                webView.requestUserInfo();
                webView.sendAppAndSceneInfo(thirdFlag);
                backListenerRegistered = true;
            }
        }

        @Override
        public void onState(int state) {
            // Progress is shown only when the caller enabled the progress bar; otherwise state
            // updates are dropped.
            if (showLoadingProgress) {
                progressBar.setWebProgress(state);
            }
        }

        @Override
        public void onProgress(int progress) {
        }

        @Override
        public void onMessage(String description) {
            if (description.contains("http")) {
                return;
            } else {
                LogUtils2.d("title== " + description);
                if (TextUtils.isEmpty(description)) {
                    titleView.setText(webTitle);
                } else {
                    titleView.setText(description);
                }
            }
        }
    };

    @Override
    public void onPerfectClick(View v, boolean isFastDoubleClick) {
        // The title back button goes back through the web history first and finishes only when
        // there is no history left.
        if (v.getId() == R.id.fl_title_back) {
            closeWebView(false);
        }
    }

    @Override
    public BasePresenter createPresenter() {
        // No presenter is created; the screen talks to helpers and verifiers directly.
        return null;
    }

    @Override
    public int getLayoutId() {
        LogUtils2.d("webview==initview000000");
        return R.layout.xaid_activity_digital_identity_webview;
    }

    @Override
    public void onDestroy() {
        // The chrome helper is released and the web view is detached from its parent before it is
        // destroyed. webView is then set to null, so later callbacks that check webView for null
        // send nothing.
        super.onDestroy();

        if (webChromeHelper != null) {
            webChromeHelper.release();
        }
        if (webView != null) {
            webView.clearHistory();
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.removeAllViews();
            webView.clearCache(true);
            webView.clearFormData();
            webView.stopLoading();
            webView.setWebViewClient(null);
            webView.setWebChromeClient(null);
            webView.destroy();
            webView = null;
        }
    }

    /**
     * 读取跳转界面的时传进来的参数
     */
    private void readIntentExtras() {
        // Defaults: progress bar off, top bar off, title on. The title and URL are null when their
        // extras are missing.
        Intent intent = getIntent();
        intent.getStringExtra("webviewFlag");// 跳转界面的flag
        webTitle = intent.getStringExtra("webviewTitle");// 跳转界面的标题
        showLoadingProgress = intent.getBooleanExtra("isShowLoadingProgress", false);
        webUrl = intent.getStringExtra("webviewUrl");// 请求的url地址
        showTopBar = intent.getBooleanExtra("isShowTopBar", false);
        intent.getBooleanExtra("isToPreviousPage", false);
        thirdFlag = intent.getStringExtra("webviewThirdFlag");// 需要传递给前端的标志

        showTitle = intent.getBooleanExtra("isShowTitle", true);
    }

    /**
     * 根据参数Flag控制页面
     */
    private void updateViewVisibility() {
        // With the top bar on and the title off, the tool bar is hidden but the status view stays
        // visible. With the top bar off, both are hidden whatever showTitle is.
        if (showTopBar) {// 是否显示titlebar
            if (showTitle) {
                showToolBar(webTitle);
            } else {
                toolBar.setVisibility(View.GONE);
            }
            statusView.setVisibility(View.VISIBLE);
        } else {
            statusView.setVisibility(View.GONE);
            toolBar.setVisibility(View.GONE);
        }
        if (showLoadingProgress) {// 是否显示进度条
            progressBar.setVisibility(View.VISIBLE);
            // The progress bar is coloured from a resource and shown at once, before any page
            // starts loading.
            progressBar.setColor(getResources().getColor(R.color.xaid_color_2372ff));
            progressBar.show();
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    private void createH5Bean() {
        LogUtils2.d("zsnlh", "======createH5Bean------------");
        // Creates the reply entity only once, so repeated calls keep the same instance that
        // saveImageToAlbum fills.
        if (toH5Entity == null) {
            toH5Entity = new BrideRaToH5Entity();
        }
    }
}
