/*
 * Lets a user claim a digital identity by entering a phone number. A commit click checks the
 * network and the number, stores the number in the shared user info, then asks the receive helper
 * for the phone's bid list. A non-empty list leads to a camera and storage permission check, then
 * face verification, then fetchOpenId. fetchOpenId sends the first bid entry to the open-id
 * request and routes to the main page, the message-code page, a claim or unfreeze dialog, or a
 * toast. An empty list leads to queryUserInfo and the receive page. BrideRaReceiveHelper.mFlag
 * ("quickLogin" or "showXIDWithPattern") picks the branch at each step.
 */
package com.lorriren.xaid.module.receive.view.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldavik.live.MeldavikHelper;
import com.lorriren.xaid.R;
import com.lorriren.xaid.common.mvp.BaseMvpActivity;
import com.lorriren.xaid.common.utils.xaid.NetworkUtils;
import com.lorriren.xaid.module.receive.bean.BrideRaReceiveResultEntity;
import com.lorriren.xaid.module.receive.helper.BrideRaReceiveHelper;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.activity.ActivityStack;
import app.api.endpoints.ApiEndpoints;
import app.api.endpoints.AppConfig2;
import app.ui.mvp.BasePresenter;
import app.permission.PermissionCallback;
import app.permission.PermissionHelper;
import dialog.AlertDialogs;
import ewallet.sdk.common.ui.image.BitmapCompressor;
import ewallet.sdk.common.ui.image.BitmapUtils;
import app.logging.DeviceUtils;
import app.logging.LogUtils2;
import app.logging.ToastUtils;
import app.logging.DimensionUtil;
import app.validation.ValidateUtils;
import image.compress2.CompressListener;
import image.compress2.CompressPredicate;
import image.compress2.ImageCompressor2;
import app.identity.auth.SignVerifier;
import app.face.live.FaceVerifier;

/**
 * 手机号直接领取
 */
public class BrideRaQuickShowQrcodeMsgCodeActivity extends BaseMvpActivity  implements PermissionCallback {

    public EditText phoneEditText;
    public ImageView backView;

    /**
     * Set from the trimmed input on each valid commit; queryUserInfo receives it when the bid list
     * comes back empty.
     */
    public String phoneNumber;
    /**
     * Set only when the bid-list lookup succeeds. fetchOpenId reads element 0, so face
     * verification is started only after this holds at least one entry.
     */
    public JSONArray bidList;
    /**
     * Holds the first argument of fetchOpenId: the recompressed base64 face image in quickLogin
     * mode, or the face-config result data otherwise. It is later passed to the message-code page
     * as "userFaceImg".
     */
    public String selectedBsn;
    public TextView commitView;

    //权限
    public PermissionHelper permissionHelper;
    /**
     * Names the step onGranted resumes once permission arrives; "startMeldaVikFace", which runs
     * verifyByFace, is the only value checked.
     */
    public String pendingAction;
    /**
     * Requested together under request code 124; the order must match permissionRationales index
     * by index.
     */
    public static final String[] cameraStoragePermissions = {
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Rationale texts, aligned by index with cameraStoragePermissions, that the permission helper
     * receives and later hands back to onDenied.
     */
    public static final String[] permissionRationales = {
            "拍照权限，",
            "写入权限",
    };
    /**
     * False means face verification may start at once; true means permission is still pending or
     * was denied. It starts true, is cleared when permission is already held, granted or not
     * needed, and is set again on denial.
     */
    public boolean canProceed = true;


    @Override
    public void onBackPressed() {
        // finish() runs before super, so the activity closes even if the default back handling is
        // intercepted further up.
        finish();
        super.onBackPressed();
    }

    /**
     * 允许拍照权限
     */
    public void requestCameraStoragePermissions() {
        // Runtime permissions exist only from API 23; below that, permissionHelper is never
        // created and the flow goes straight on.
        if (Build.VERSION.SDK_INT >= 23) {
            // If even one of the two permissions is missing, both are requested again together.
            if (permissionHelper.hasAnyDenied(cameraStoragePermissions)) {
                permissionHelper.requestPermissions(this,
                        124,
                        cameraStoragePermissions,
                        permissionRationales);
            } else {
                // 已有权限，可以执行需要权限的操作
                canProceed = false;
            }
        } else {
            canProceed = false;
        }
    }

    @Override
    public void onNetworkChanged(NetworkUtils.NetworkType networkType) {
        // Only delegates; network changes need no handling here, and losses are handled in
        // onNetworkLost.
        super.onNetworkChanged(networkType);

    }

    @Override
    public void onNetworkLost() {
        super.onNetworkLost();
        ToastUtils.showText("网络异常，请稍后重试");
    }

    /**
     * The back key finishes the activity, and the event is still passed to super, whose result is
     * returned.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public BasePresenter createPresenter() {
        // No presenter is used; every request in this screen goes through the helper singletons
        // directly.
        return null;
    }

    @Override
    public void setupImmersiveBar() {

        // The immersive config is set before super.setupImmersiveBar(), presumably so the base
        // setup can apply it.
        setImmersiveConfigFull(true, R.id.xaid_status_view, R.color.xaidColorTransparent, false, true);

        super.setupImmersiveBar();

        // Views are bound here, and setListeners dereferences commitView, backView and
        // phoneEditText, so these lookups must have run before it.
        commitView = (TextView) findViewById(R.id.receive_tv_commit);

        phoneEditText = (EditText) findViewById(R.id.receive_et_phone);

        backView = (ImageView) findViewById(R.id.receive_iv_back);



        // Pushes the back button below the status bar with a top margin equal to the status-bar
        // height. FrameLayout params are used, which implies the button's parent is a FrameLayout.
        FrameLayout.LayoutParams flLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        flLayoutParams.setMargins(0, DimensionUtil.getStatusBarHeight(this), 0, 0);
        backView.setLayoutParams(flLayoutParams);
    }

    @Override
    public int getLayoutId() {
        return R.layout.xaid_activity_digital_identity_quick_show_qrcode_msg_code;
    }

    @Override
    public void onCreate2(Bundle savedInstanceState) {
        // 初始化权限帮助类
        if (Build.VERSION.SDK_INT >= 23) {
            // Stays null below API 23. The only code that dereferences it is reached through a
            // runtime permission request, which is made only on API 23 and up.
            permissionHelper = new PermissionHelper();
        }
    }

    @Override
    public void setListeners() {

        // The activity is the click listener for both views; onPerfectClick tells them apart by
        // view id.
        commitView.setOnClickListener(this);
        backView.setOnClickListener(this);

        phoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Re-evaluated on every edit, so the button look always follows the current input.
                updateCommitButton();
            }
        });

    }


    /**
     * 更新按钮
     */
    public final void updateCommitButton() {
        //无输入时
        commitView.setBackground(getResources().getDrawable(R.drawable.xaid_shape_unclick_btn_color_bg));
        // The background is first reset to the unclickable look and switched only when the trimmed
        // text is non-empty. For example, "   " trims to "" and keeps the unclickable look. Only
        // the look changes; onPerfectClick checks the input again on every click.
        if (TextUtils.isEmpty(phoneEditText.getText().toString().trim())) {
            return;
        }
        //有输入时
        commitView.setBackground(getResources().getDrawable(R.drawable.xaid_shape_click_btn_color_bg));
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The helper turns the results into onGranted or onDenied calls on this activity.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPerfectClick(View v, boolean isFastDoubleClick) {
        int viewId = v.getId();
        // Fast repeated clicks are dropped, so one tap cannot start two lookups.
        if (isFastDoubleClick) return;
        if (viewId == R.id.receive_tv_commit) {
            hideSoftKeyboard(this);
            // The network is checked before the input, so offline users see the network toast even
            // when the field is empty.
            if (!NetworkUtils.isNetworkAvailable()) {
                ToastUtils.showText("网络异常，请稍后重试");
                return;
            }
            phoneNumber = phoneEditText.getText().toString().trim();
            // Emptiness is checked before format, so an empty field gets its own prompt rather
            // than the "wrong number" toast.
            if (TextUtils.isEmpty(phoneNumber)) {
                ToastUtils.showText("请输入手机号码");
                return;
            }
            if (!ValidateUtils.isPhoneNumber(phoneNumber)) {
                ToastUtils.showText("手机号码错误");
                return;
            }

            // The number goes into the shared user info before the lookup, so screens opened later
            // can read it.
            AppConfig2.userInfo.setPhoneNo(phoneNumber);

            BrideRaReceiveHelper.getInstance().basicPhoneBidList(this, true, false, phoneNumber,
                    new BrideRaReceiveHelper.BidListCallBack() {
                        @Override
                        public void onBidListSuccess(JSONArray allBidList) {
                            bidList = allBidList;
                            // A non-empty list means the phone already has a bid, which must be
                            // confirmed by face. An empty or null list means there is none, and
                            // the user goes to the receive flow through queryUserInfo.
                            if (bidList != null && bidList.length() > 0) {
                                pendingAction = "startMeldaVikFace";
                                //文件权限
                                requestCameraStoragePermissions();
                                // canProceed is false once camera and storage are already
                                // granted, and always below API 23, where no runtime request is
                                // made. When permission is
                                // asked for instead, onGranted continues the flow through
                                // pendingAction.
                                if (!canProceed) {
                                    // Runs only if canProceed is false right after the permission
                                    // check. When a request was shown instead, onGranted starts
                                    // verification later.
                                    BrideRaQuickShowQrcodeMsgCodeActivity.this.verifyByFace();
                                }

                            } else {
                                queryUserInfo(BrideRaQuickShowQrcodeMsgCodeActivity.this, false, true, phoneNumber);
                            }
                        }

                        @Override
                        public void onBidListFail(String msg, String code) {
                            // A lookup failure only shows the server code and message; the bid
                            // list from any earlier attempt is kept.
                            showErrorToast(code, msg);
                        }
                    });

        } else if (viewId == R.id.receive_iv_back) {
            // The keyboard is hidden before finish() so it does not stay on screen over the next
            // activity.
            hideSoftKeyboard(this);
            finish();
        }

    }

    /**
     * 人脸认证
     */
    public final void verifyByFace() {
        // Two routes depending on mFlag. In quickLogin mode the face module returns a base64
        // image, which is compressed and passed to fetchOpenId with isUseFaceRecog true. Otherwise
        // the face config is queried for process "third-phone-bid", and its data and flag are
        // passed on.
        try {
            // 创建 JSONObject
            JSONObject jsonObj = new JSONObject();
            // jsonObj is filled and used only in the non-quickLogin branch.
            if ("quickLogin".equals(BrideRaReceiveHelper.mFlag)) {
                // 调用 MeldaVik Face 模块
                FaceVerifier.getInstance().startMeldavikFace(this, AppConfig2.resultCode, new MeldavikHelper.IBASFaceCallback() {
                    @Override
                    public void onBASFaceCallbackSuccess(Activity activity, String base64Data) {
                        // Loading is dismissed on success and on failure, since the face module
                        // leaves it showing.
                        SignVerifier.getInstance().dismissLoading();
                        ImageCompressor2.with(BrideRaQuickShowQrcodeMsgCodeActivity.this)
                                .load(base64Data).setQuality(100).filter(new CompressPredicate() {
                            @Override
                            public boolean accept(String iconPath) {
                                // Rejects empty paths and GIFs, without regard to case: "FACE.GIF"
                                // lowercases to "face.gif" and is skipped.
                                return !TextUtils.isEmpty(iconPath) && !iconPath.toLowerCase().endsWith(".gif");
                            }
                        }).setListener(new CompressListener() {

                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onSuccess(File compressedFile) {
                                Bitmap bitmap = BitmapFactory.decodeFile(compressedFile.getAbsolutePath());
                                // Second pass: the decoded bitmap is recompressed at 80 and
                                // base64-encoded. The result becomes the value fetchOpenId uses as
                                // the bsn.
                                String imagePath = BitmapUtils.toBase64(BitmapCompressor.compress(bitmap, 80, true));
                                BrideRaQuickShowQrcodeMsgCodeActivity.this.fetchOpenId(imagePath, true);

                            }

                            @Override
                            public void onError(Throwable e) {
                                ToastUtils.showText("图片处理失败，请重试");
                            }
                        }).launch();
                    }

                    @Override
                    public void onBASFaceCallbackFail(Activity activity, String errorCode, String errorMsg) {
                        SignVerifier.getInstance().dismissLoading();
                        // The face module's own message is shown as given.
                        ToastUtils.showText(errorMsg);
                    }
                }, true);
            }else {
                jsonObj.put("processEn", "third-phone-bid");

                FaceVerifier.getInstance().queryFaceConfig(this, jsonObj, new FaceVerifier.FaceResultCallback() {
                    @Override
                    public void onResult(boolean isSuccess, String data, boolean isUseFaceRecog, String logSeqNum, String TAG) {
                        // On failure only the loading is dismissed; no message is shown here.
                        if (isSuccess) {
                            // 处理认证结果...
                            BrideRaQuickShowQrcodeMsgCodeActivity.this.fetchOpenId(data, isUseFaceRecog);
                        } else {
                            // 失败处理...
                            SignVerifier.getInstance().dismissLoading();
                        }
                    }
                }, false);

            }
        } catch (JSONException e) {
            // Only jsonObj.put can throw here; the exception is printed and the flow stops.
            e.printStackTrace();
        }
    }

    @Override
    public void onGranted(int requestCode) {
        // Clearing the flag first means a later commit in this session runs verification directly,
        // as permission is already held.
        canProceed = false;
        // 根据待处理的操作执行相应功能
        if ("startMeldaVikFace".equals(pendingAction)) {
            // Resumes the face step that was left waiting when permission had to be requested.
            verifyByFace();
        }
    }

    @Override
    public void onDenied(int requestCode, String[] deniedPermissions, String[] rationale) {
        // 权限被拒绝，显示提示
        permissionHelper.showSettingsDialog(this, requestCode, rationale);
        // Blocks the direct verification path until permission is granted.
        canProceed = true;
        LogUtils2.log("权限", "showMissingPermissionDialog:" + requestCode);
    }

    /**
     * 跳转消息验证码页面
     */
    public final void openMsgCodeActivity(String userName, String bsn, String certNo, String userFaceImg) {
        // Opens the message-code page under request code 2, in non-inner mode with jump type
        // "receiveEvent". The certificate number goes under the key "ctid".
        Intent mainIntent = new Intent(this, BrideRaReceiveMsgCodeActivity.class);
        mainIntent.putExtra("userName", userName);
        mainIntent.putExtra("bsn", bsn);
        mainIntent.putExtra("ctid", certNo);
        mainIntent.putExtra("userFaceImg", userFaceImg);
        mainIntent.putExtra("isInnerMsgCode", false);
        mainIntent.putExtra("jumpType", "receiveEvent");
        startActivityForResult(mainIntent, 2);

    }

    /**
     * 获取OpenId
     */
    public final void fetchOpenId(String bsn, boolean isUseFaceRecog) {
        // Stored before the request so the 1025 branch can pass the same face data on to the
        // message-code page.
        selectedBsn = bsn;

        JSONObject jsonObject = null;
        try {
            // Uses the first bid entry only. getInt and getString throw when a key is missing, and
            // the method then ends after printing the stack trace.
            jsonObject = bidList.getJSONObject(0);
            int szsfLevel = jsonObject.getInt("szsfLevel");
            String userName = jsonObject.getString("userName");
            String szsfBidStatus = jsonObject.getString("szsfBidStatus");

            BrideRaReceiveHelper.getInstance().basicGetOpenId(this, szsfLevel, szsfBidStatus, isUseFaceRecog, false, selectedBsn, bidList,
                    new BrideRaReceiveHelper.BasicGetOpenIdCallBack() {
                        @Override
                        public void onGetOpenIdFail(String errorMsg, String errorCode, String userBsn, String userCertNo) {
                            // 1500 means no identity is held here. Confirming clears the cached
                            // identity and opens the receive page for the current mode. Cancelling
                            // only reports an empty open id. The return skips the error toast.
                            if ("1500".equals(errorCode)) {
                                AlertDialogs.showConfirmDialog(BrideRaQuickShowQrcodeMsgCodeActivity.this, "是否申领数字身份", true, new AlertDialogs.ConfirmCancelListener() {
                                    @Override
                                    public void onConfirm() {
                                        AppConfig2.userInfo.setOpenId("");
                                        AppConfig2.userInfo.setUserName("");
                                        AppConfig2.userInfo.setEnUserName("");
                                        AppConfig2.userInfo.setCertNo("");
                                        if ("quickLogin".equals(BrideRaReceiveHelper.mFlag)) {
                                            BrideRaReceiveHelper.getInstance().toReceiveAty(BrideRaQuickShowQrcodeMsgCodeActivity.this, "quickLogin");
                                            BrideRaReceiveHelper.getInstance().openIdCallBackResultToApp("");
                                        } else if ("showXIDWithPattern".equals(BrideRaReceiveHelper.mFlag)) {
                                            BrideRaReceiveHelper.getInstance().toReceiveAty(BrideRaQuickShowQrcodeMsgCodeActivity.this, "receiveEvent");
                                            BrideRaReceiveHelper.getInstance().openIdCallBackResultToApp("");
                                        }
                                    }

                                    @Override
                                    public void onCancel() {
                                        BrideRaReceiveHelper.getInstance().openIdCallBackResultToApp("");
                                    }
                                });
                                return;

                            } else if ("1301".equals(errorCode)) {
                                // The opt methods are used, so a missing entry or level gives 0
                                // and ends in the "unfreeze on the original device" toast. Only
                                // levels 1 and 2 are offered unfreezing on this device.
                                JSONObject jsonObjectt = bidList.optJSONObject(0);
                                int level = jsonObjectt.optInt("szsfLevel");
                                if (level == 1 || level == 2) {
                                    AlertDialogs.createPopupDialog(BrideRaQuickShowQrcodeMsgCodeActivity.this, "当前身份已冻结！是否解冻？", true, "解冻", "不解冻", true, new AlertDialogs.ConfirmCancelListener() {
                                        @Override
                                        public void onConfirm() {
                                            try {
                                                // The unfreeze request carries the bsn returned by
                                                // the failed call, carrier type 1 and this device's
                                                // id and name.
                                                String bsn = userBsn;
                                                int carrierTypeId = 1;
                                                String deviceId = DeviceUtils.getDeviceId(BrideRaQuickShowQrcodeMsgCodeActivity.this);
                                                String deviceName = DeviceUtils.getDeviceName();

                                                JSONObject jsonObject = new JSONObject();
                                                jsonObject.put("bsn", bsn);
                                                jsonObject.put("carrierTypeId", carrierTypeId);
                                                jsonObject.put("deviceId", deviceId);
                                                jsonObject.put("deviceName", deviceName);
                                                BrideRaReceiveHelper.getInstance().xidUnfreeze(BrideRaQuickShowQrcodeMsgCodeActivity.this, true, true, jsonObject, null,  new BrideRaReceiveHelper.XidUnfreezeCallBack() {
                                                    @Override
                                                    public void onXidUnfreezeSuccess(BrideRaReceiveResultEntity resultEntity) {
                                                        String openId = resultEntity.getOpenId();
                                                        int szsfLevel = resultEntity.getSzsfLevel();
                                                        // Statuses are set to "1" after unfreezing, along
                                                        // with the new open id and level.
                                                        AppConfig2.userInfo.setOpenId(openId);
                                                        AppConfig2.userInfo.setSzsfStatus("1");
                                                        AppConfig2.userInfo.setSzsfBidStatus("1");
                                                        AppConfig2.userInfo.setSzsfLevel(szsfLevel);
                                                        if (userName != null && userName.length() > 0) {
                                                            // The display name is masked to its last character:
                                                            // "ABC" becomes "**C". The full name is kept
                                                            // separately.
                                                            String subStr = userName.charAt(userName.length() - 1) + "";
                                                            subStr = "**" + subStr;
                                                            AppConfig2.userInfo.setEnUserName(subStr);
                                                            AppConfig2.userInfo.setUserName(userName);
                                                        } else {
                                                            AppConfig2.userInfo.setUserName("");
                                                            AppConfig2.userInfo.setEnUserName("");
                                                        }
                                                        if ("quickLogin".equals(BrideRaReceiveHelper.mFlag)) {
                                                            // quickLogin returns RESULT_OK with the incoming
                                                            // intent, closes the matching activities and hands
                                                            // the open id back to the calling app.
                                                            Intent intent = getIntent();
                                                            BrideRaQuickShowQrcodeMsgCodeActivity.this.setResult(RESULT_OK, intent);
                                                            ActivityStack.getInstance().finishMatchingActivities();
                                                            BrideRaReceiveHelper.getInstance().openIdCallBackResultToApp(openId);
                                                        } else if ("showXIDWithPattern".equals(BrideRaReceiveHelper.mFlag)) {
                                                            // showXIDWithPattern opens the main page, then
                                                            // reports the open id.
                                                            BrideRaQuickShowQrcodeMsgCodeActivity.this.openMainActivity(BrideRaQuickShowQrcodeMsgCodeActivity.this);
                                                            BrideRaReceiveHelper.getInstance().openIdCallBackResultToApp(openId);
                                                        }

                                                    }

                                                    @Override
                                                    public void onXidUnfreezeFail(String errorMsg, String errorCode) {
                                                        showErrorToast(errorCode, errorMsg);
                                                    }
                                                });
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onCancel() {

                                        }
                                    });
                                } else {
                                    // Frozen identities at other levels cannot be unfrozen from
                                    // this screen.
                                    ToastUtils.showText("数字身份已冻结，请前往原设备进行解冻");
                                }
                                return;


                            } else if ("1025".equals(errorCode)) {
                                openMsgCodeActivity(userName, userBsn, userCertNo, selectedBsn);
                            }
                            showErrorToast(errorCode, errorMsg);

                        }

                        @Override
                        public void onGetOpenIdSuccess(String openId, int szsfLevel, String szsfBidStatus) {
                            // The start time is recorded only when face recognition was used and
                            // verifyEnabled is false.
                            if (isUseFaceRecog) {
                                if (!AppConfig2.verifyEnabled) {
                                    AppConfig2.startTime = System.currentTimeMillis();
                                }
                            }

                            // An empty open id ends the flow here with no navigation or message.
                            if (!TextUtils.isEmpty(openId)) {
                                // In quickLogin mode the open id goes straight back to the calling
                                // app; the fields below are not written to the shared user info.
                                if ("quickLogin".equals(BrideRaReceiveHelper.mFlag)) {
                                    Intent intent = getIntent();
                                    BrideRaQuickShowQrcodeMsgCodeActivity.this.setResult(RESULT_OK, intent);
                                    ActivityStack.getInstance().finishMatchingActivities();
                                    BrideRaReceiveHelper.getInstance().openIdCallBackResultToApp(openId);
                                } else if ("showXIDWithPattern".equals(BrideRaReceiveHelper.mFlag)) {
                                    // In showXIDWithPattern mode the identity is cached with
                                    // status "1" and a masked name before the main page opens.
                                    AppConfig2.userInfo.setOpenId(openId);
                                    AppConfig2.userInfo.setSzsfBidStatus(szsfBidStatus);
                                    AppConfig2.userInfo.setSzsfStatus("1");
                                    AppConfig2.userInfo.setSzsfLevel(szsfLevel);
                                    if (userName != null && userName.length() > 0) {
                                        String subStr = userName.charAt(userName.length() - 1) + "";
                                        subStr = "**" + subStr;
                                        AppConfig2.userInfo.setEnUserName(subStr);
                                        AppConfig2.userInfo.setUserName(userName);
                                    } else {
                                        AppConfig2.userInfo.setUserName("");
                                        AppConfig2.userInfo.setEnUserName("");
                                    }
                                    BrideRaQuickShowQrcodeMsgCodeActivity.this.openMainActivity(BrideRaQuickShowQrcodeMsgCodeActivity.this);
                                    BrideRaReceiveHelper.getInstance().openIdCallBackResultToApp(openId);
                                }
                            }

                        }

                    });
        } catch (JSONException e) {
            // Raised by the first-entry reads above; the open-id request is then never sent.
            e.printStackTrace();
        }
    }

    /**
     * 打开主页面
     */
    public void openMainActivity(Context context) {
        // Loading is dismissed here because every caller reaches this method after a network or
        // face step that showed it.
        SignVerifier.getInstance().dismissLoading();
        Intent mainIntent = new Intent(context, BrideRaMainActivity.class);
        // Position 1 is passed as the "position" extra to the main page.
        int position = 1;
        mainIntent.putExtra("position", position);
        context.startActivity(mainIntent);

        // The stack is trimmed only when verifyEnabled is false; otherwise the earlier activities
        // stay open behind the main page.
        if (!AppConfig2.verifyEnabled) {
            ActivityStack.getInstance().finishMatchingActivities();
        }

    }

    /**
     * 查询用户信息
     */
    public void queryUserInfo(Context context, boolean showLoading, boolean userLoading, String phoneNo) {
        JSONObject params = new JSONObject();
        try {
            // Looks up the user's details by phone through a signed request; loading visibility
            // follows the two flags.
            params.put("userPhone", phoneNo);
            SignVerifier.getInstance().requestSignAndDismiss(context, showLoading, userLoading, ApiEndpoints.xcxBatchUserInfo, params, null, new SignVerifier.ObjectCallback() {

                //成功获取用户信息逻辑
                @Override
                public void onSuccess(JSONObject data, JSONObject extra) {
                    String userName = data.optString("userName");
                    String enUserName = data.optString("enUserName");
                    String userCertNo = data.optString("userCertNo");
                    String enUserCertNo = data.optString("enUserCertNo");

                    // Level 1 is assumed, since this path is only taken when the phone has no bid.
                    AppConfig2.userInfo.setSzsfLevel(1);
                    // The server's masked name is overwritten below in every case, by the local
                    // mask or by ""; it still decides receiveTag.
                    AppConfig2.userInfo.setEnUserName(enUserName);
                    AppConfig2.userInfo.setEnUserCertNo(enUserCertNo);

                    if (userName != null && userName.length() > 0) {
                        String subStr = userName.charAt(userName.length() - 1) + "";
                        subStr = "**" + subStr;
                        AppConfig2.userInfo.setEnUserName(subStr);
                        AppConfig2.userInfo.setUserName(userName);
                    } else {
                        AppConfig2.userInfo.setUserName("");
                        AppConfig2.userInfo.setEnUserName("");
                    }

                    AppConfig2.userInfo.setCertNo(userCertNo);
                    AppConfig2.userInfo.setOpenId("");

                    SignVerifier.getInstance().dismissLoading();

                    Intent mainIntent = new Intent(BrideRaQuickShowQrcodeMsgCodeActivity.this, BrideRaReceiveActivity.class);
                    if ("quickLogin".equals(BrideRaReceiveHelper.mFlag)) {
                        mainIntent.putExtra("isFrom", "quickLogin");
                    } else if ("showXIDWithPattern".equals(BrideRaReceiveHelper.mFlag)) {
                        mainIntent.putExtra("isFrom", "receiveEvent");
                    }
                    // "receive_echo" is added only when the server returned both a masked name and
                    // a masked certificate number.
                    if(!TextUtils.isEmpty(enUserName) && !TextUtils.isEmpty(enUserCertNo)){
                        mainIntent.putExtra("receiveTag", "receive_echo");
                    }
                    startActivity(mainIntent);
                    // An empty open id is reported because no identity has been issued yet.
                    BrideRaReceiveHelper.getInstance().openIdCallBackResultToApp("");
                }

                @Override
                public void onError(String errorCode, String errorMsg) {
                    // On failure the cached identity is cleared, and the receive page still opens
                    // for the current mode, without receiveTag.
                    SignVerifier.getInstance().dismissLoading();

                    AppConfig2.userInfo.setUserName("");
                    AppConfig2.userInfo.setEnUserName("");
                    AppConfig2.userInfo.setCertNo("");
                    AppConfig2.userInfo.setOpenId("");

                    // 跳转回原界面
                    Intent mainIntent = new Intent(BrideRaQuickShowQrcodeMsgCodeActivity.this, BrideRaReceiveActivity.class);
                    if ("quickLogin".equals(BrideRaReceiveHelper.mFlag)) {
                        mainIntent.putExtra("isFrom", "quickLogin");
                    } else if ("showXIDWithPattern".equals(BrideRaReceiveHelper.mFlag)) {
                        mainIntent.putExtra("isFrom", "receiveEvent");
                    }

                    startActivity(mainIntent);
                    BrideRaReceiveHelper.getInstance().openIdCallBackResultToApp("");
                }
            });
        } catch (JSONException e) {
            // Only params.put can throw; no request is then sent and no navigation happens.
            e.printStackTrace();
        }
    }
}
