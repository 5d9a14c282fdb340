/*
 * Runs the e-wallet home screen. It shows or hides the pay, balance and e-CNY rows from the cached
 * authority entry with function code "0050", sends taps to other screens, and holds several flows
 * behind permission and password checks. A flow that needs a permission writes its name to
 * pendingAction before asking, so onGranted can resume that flow after the system prompt. On
 * resume it may ask for the safe-lock password, either because the shared AppConfig2 flags call
 * for it or because the screen was opened from the server fragment after the timeout passed.
 * Failed or cancelled checks fall back to openMainPage, which rearms those shared flags.
 */
package com.lorriren.xaid.module.receive.view.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorriren.xaid.R;
import com.lorriren.xaid.common.XaidApplication;
import com.lorriren.xaid.common.mvp.BaseEwalletActivity;
import com.lorriren.xaid.module.receive.bean.BrideRaCurrencyWhiteListStatusEntity;
import com.lorriren.xaid.module.receive.bean.BrideRaEncyNoteEntity;
import com.lorriren.xaid.module.receive.bean.BrideRaReceiveAuthorityQueryEntity;
import com.lorriren.xaid.module.receive.bean.BrideRaReceiveUserInfoEntity;
import com.lorriren.xaid.module.receive.view.dialog.password.LicenseLoginDialog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.api.endpoints.AppConfig2;
import app.api.endpoints.ApiEndpoints;
import app.permission.PermissionCallback;
import app.permission.PermissionHelper;
import app.logging.LogUtils2;
import app.logging.PreferenceHelper;
import app.logging.ToastUtils;
import app.util.file.FileSaver;
import dialog.AlertDialogs;
import app.identity.callback.DigitalIdNoteView;
import app.identity.auth.FaceVerifier;
import app.identity.auth.IdentityCache;
import app.identity.auth.PayPasswordManager;
import app.identity.auth.SignVerifier;
import app.bridera.wallet.WalletStatusPresenter2;

/**
 * Serves as the DigitalIdNoteView for its WalletStatusPresenter2 and as the PermissionCallback
 * passed to permissionHelper.
 */
public class BrideRaEWalletIndexActivity extends BaseEwalletActivity<DigitalIdNoteView, WalletStatusPresenter2> implements DigitalIdNoteView, PermissionCallback {
    /**
     * Both permission sets are requested with code 124, so onGranted tells the flows apart by
     * pendingAction, not by the code.
     */
    public static final String[] cameraStoragePermissions = {
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static final String[] cameraStorageRationales = {"拍照权限，", "写入权限"};

    public static final String[] storagePermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static final String[] storageRationales = {"写入权限"};

    /**
     * requestCameraPermission sets this to false when every permission is already
     * held, and the flows go ahead only while it reads false. It starts true.
     */
    public boolean needsCameraPermission = true;
    /**
     * Like needsCameraPermission, false means storage permission is held, and
     * only requestStoragePermission sets it.
     */
    public boolean needsStoragePermission = true;
    public FrameLayout titleBackLayout;
    public TextView titleView;
    public LinearLayout payLayout;
    public LinearLayout remainingBalanceLayout;
    public RelativeLayout ecnyLayout;
    public RelativeLayout accountLayout;
    public RelativeLayout bankCardLayout;
    public RelativeLayout statementLayout;
    public RelativeLayout safeLockLayout;
    public RelativeLayout settingLayout;
    public RelativeLayout identityHelpLayout;
    public PermissionHelper permissionHelper;
    public BrideRaReceiveUserInfoEntity userInfo;
    /**
     * errorCode, applyLinkIsShow, noteContentIsShow and webUrl are set by handleEncyNote and read
     * only when onWhiteListStatusLoaded copies them into the currency screen's intent; before any
     * note arrives, errorCode and webUrl are null.
     */
    public String errorCode;
    public int applyLinkIsShow;
    public int noteContentIsShow;
    public String webUrl;
    /**
     * These default to false, and only the "0050" authority entry sets them, always all three to
     * the same value.
     */
    public boolean remainingBalanceEnabled;
    public boolean accountEnabled;
    public boolean ecnyEnabled;
    /**
     * Read from the launch intent in initData; onResume clears it after its first timeout check,
     * so that check runs once per launch.
     */
    public boolean fromServerFragment;
    /**
     * True while a face or pay-password check is running; onResume then returns early and skips
     * both safe-lock checks.
     */
    public boolean awaitingVerification;
    /**
     * Names the flow that waits on a permission result: startMeldaVikFaceIndex, openEwallet or
     * setPdf. Each new request overwrites it, so only the latest flow resumes.
     */
    public String pendingAction;
    /**
     * Face flow code kept for onGranted: 22 sets up the password and 21 handles a forgotten one,
     * as mapped in requestProcessAuth.
     */
    public int pendingRequestCode;
    /**
     * Both dialogs are built on first use and then reused, keeping the callbacks they were created
     * with.
     */
    public LicenseLoginDialog safeLockDialog;
    public LicenseLoginDialog passwordSetDialog;

    /**
     * 启动人脸识别页面
     */
    public final void startFaceIndexFlow(int requestCode) {
        // Stored before asking, so onGranted can pass the same code to requestProcessAuth if a
        // permission prompt is shown first.
        pendingRequestCode = requestCode;
        pendingAction = "startMeldaVikFaceIndex";
        requestCameraPermission();
        // The flag reads false only when nothing was missing; otherwise the flow continues from
        // onGranted.
        if (!needsCameraPermission) {
            requestProcessAuth(requestCode);
        }
    }

    /**
     * Needs camera and storage, then runs the pay-password check in verifyThenOpenEwallet.
     * onGranted calls this method again, so permissions are checked a second time before the flow
     * goes on.
     */
    public final void openEwalletFlow() {
        pendingAction = "openEwallet";
        requestCameraPermission();
        if (!needsCameraPermission) {
            verifyThenOpenEwallet();
        }
    }

    public final void openPdfViewer() {
        // The note query is sent with an empty JSON body.
        JSONObject nullJson = new JSONObject();
        presenter.queryEncyNote(this, nullJson);
    }

    /**
     * 根据openId查询白名单状态
     */
    public final void openEwalletWithFlag(boolean isClick) {
        JSONObject openIdJson = new JSONObject();
        // A JSONException from put is only logged, and the white-list query is still sent, in that
        // case without openId. userInfo must already be set, which initData does from
        // AppConfig2.userInfo.
        try {
            openIdJson.put("openId", userInfo.getOpenId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        presenter.queryWhiteListStatusWithRefresh(this, openIdJson, isClick);
    }

    @Override
    public void onWhiteListStatusLoaded(BrideRaCurrencyWhiteListStatusEntity statusEntity) {
        // Passes on the note values gathered by handleEncyNote together with the white-list status
        // entity.
        Intent intent = new Intent(this, BrideRaCurrencyActivity.class);
        intent.putExtra("webUrl", webUrl);
        intent.putExtra("errorCode", errorCode);
        intent.putExtra("applyLinkIsShow", applyLinkIsShow);
        intent.putExtra("noteContentIsShow", noteContentIsShow);
        intent.putExtra("whiteListStatusEntity", statusEntity);
        startActivity(intent);
    }

    @Override
    public void onEncyNoteLoaded(BrideRaEncyNoteEntity noteEntity) {
        handleEncyNote(noteEntity);
    }

    public final void handleEncyNote(BrideRaEncyNoteEntity noteEntity) {
        // errorCode is always "0" on this path, and both show flags are copied as given.
        errorCode = "0";
        applyLinkIsShow = noteEntity.applyLinkIsShow;
        noteContentIsShow = noteEntity.noteContentIsShow;
        if (TextUtils.isEmpty(noteEntity.noteContent)) {
            webUrl = "";
        } else {
            FileSaver.save(this, noteEntity.noteContent, "note.pdf", new FileSaver.SaveCallback() {
                @Override
                public void onSuccess(String path) {
                    LogUtils2.log("filePath==================" + path);
                    webUrl = "file:///android_asset/pdf-website/index.html?pdf=" + path;
                }

                @Override
                public void onFailure() {
                    webUrl = "";
                }
            });
        }

        // The white-list query is started after the save call, with isClick false;
        // onWhiteListStatusLoaded reads webUrl when it builds its intent.
        openEwalletWithFlag(false);
    }

    @Override
    public void onPerfectClick(View v, boolean isFastDoubleClick) {
        int resId = v.getId();
        // Only a call with isFastDoubleClick false is handled. A true value ignores the tap entirely.
        if (isFastDoubleClick) {
            return;
        }

        // Back closes only this screen, and the return skips the rest of the id chain.
        if (resId == R.id.fl_title_back) {
            finish();
            return;
        }
        if (resId == R.id.xaid_ll_pay) {
            // Sets the shared isRunning flag, opens the main screen at position 1 and finishes
            // this screen. openMainPage instead uses position 0 and rearms the safe-lock flags.
            AppConfig2.isRunning = true;
            Intent intent = new Intent(BrideRaEWalletIndexActivity.this, BrideRaMainActivity.class);
            intent.putExtra("position", 1);
            startActivity(intent);
            finish();
        } else if (resId == R.id.ll_remaining_balance) {
            openWithOpenId();//根据openId打开钱包里的总余额
        } else if (resId == R.id.xaid_ll_ecny) {
            // The e-CNY row needs only storage, which is used to save the note PDF. If storage is
            // missing, the note query waits for onGranted under setPdf.
            pendingAction = "setPdf";
            requestStoragePermission();
            if (!needsStoragePermission) {
                openPdfViewer();
            }
        } else if (resId == R.id.xaid_account_rl) {
            showComingSoon();
        } else if (resId == R.id.xaid_bank_card_rl) {
            Intent intent = new Intent(this, BrideRaCardListActivity.class);
            startActivity(intent);
        } else if (resId == R.id.xaid_statement_rl) {
            openBillDetailWebView();
        } else if (resId == R.id.xaid_mine_rl_safe) {
        } else if (resId == R.id.xaid_setting) {
            Intent intent = new Intent(this, BrideRaSetModifySafePasswordActivity.class);
            startActivity(intent);
        } else if (resId == R.id.xaid_rl_identity_help) {
            showComingSoon();
        }
    }
    /**
     * Opens the statement list from ApiEndpoints.h5CheckSheetList in the web view screen, with the
     * top bar hidden and the loading progress shown.
     */
    public final void openBillDetailWebView() {
        Intent intent;
        intent = new Intent(this, BrideRaWebviewActivity.class);
        intent.putExtra("isShowTopBar", false);
        intent.putExtra("webviewTitle", "账单详情");
        intent.putExtra("webviewUrl", ApiEndpoints.h5CheckSheetList);
        intent.putExtra("webviewFlag", "");
        intent.putExtra("isShowLoadingProgress", true);
        startActivity(intent);
    }

    public final void openWithOpenId() {
        JSONObject openIdJson = new JSONObject();
        // The presenter call sits inside the try here, so a JSONException from put skips the query
        // rather than sending it without openId.
        try {
            openIdJson.put("openId", userInfo.getOpenId());
            presenter.queryOpenWallet(BrideRaEWalletIndexActivity.this, openIdJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public WalletStatusPresenter2 createPresenter() {
        return new WalletStatusPresenter2();
    }

    @Override
    public int getLayoutId() {
        return R.layout.xaid_activity_digital_identity_ewallet_index;
    }

    @Override
    public void initImmersiveBar() {
        setImmersiveConfig(true, R.id.xaid_status_view, R.color.xaid_color_blue_title);
        super.initImmersiveBar();

        // initData and initListener dereference these fields, so this lookup must run before them.
        titleBackLayout = findViewById(R.id.fl_title_back);
        titleView = findViewById(R.id.toolbar_title);

        payLayout = findViewById(R.id.xaid_ll_pay);
        remainingBalanceLayout = findViewById(R.id.ll_remaining_balance);
        ecnyLayout = findViewById(R.id.xaid_ll_ecny);

        accountLayout = findViewById(R.id.xaid_account_rl);
        bankCardLayout = findViewById(R.id.xaid_bank_card_rl);
        statementLayout = findViewById(R.id.xaid_statement_rl);
        safeLockLayout = findViewById(R.id.xaid_mine_rl_safe);
        settingLayout = findViewById(R.id.xaid_setting);
        identityHelpLayout = findViewById(R.id.xaid_rl_identity_help);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // permissionHelper exists only on API 23 and up; below that, both request methods treat
        // permissions as already held.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionHelper = new PermissionHelper();
        }
        readFromServerFlag();
        titleView.setText(getString(R.string.xaid_ewallet));
        // userInfo comes from the shared AppConfig2 and must be non-null before any openId query.
        userInfo = AppConfig2.userInfo;
        applyAuthorityVisibility();
    }

    public final void applyAuthorityVisibility() {
        // Only the entry with function code "0050" counts. An enable of "0" clears all three
        // flags, "1" sets all three, and any other value leaves them as they were; with duplicate
        // entries, the last "0" or "1" wins. A null function code throws from the String switch.
        List<BrideRaReceiveAuthorityQueryEntity> authorityList = IdentityCache.initialize(XaidApplication.getContext()).getAuthorityQueries();
        int size = authorityList.size();
        for (int i = 0; i < size; i++) {
            BrideRaReceiveAuthorityQueryEntity authorityEntity = authorityList.get(i);
            String funcCode = authorityEntity.getFunctionCode();
            String enable = authorityEntity.getEnable();
            switch (funcCode) {
                case "0050":
                    if ("0".equals(enable)) {
                        remainingBalanceEnabled = false;
                        accountEnabled = false;
                        ecnyEnabled = false;
                    } else if ("1".equals(enable)) {
                        remainingBalanceEnabled = true;
                        accountEnabled = true;
                        ecnyEnabled = true;
                    }
                    break;
                default:
                    break;
            }
        }

        // Branch order matters, because later tests leave out cases already ruled out. The "0050"
        // entry can only produce all-true or all-false: all true hits this first branch, and all
        // false matches no branch, so the rows keep the visibility set in the layout file.
        if (remainingBalanceEnabled && accountEnabled && ecnyEnabled) {//都显示
            payLayout.setVisibility(View.VISIBLE);
            ecnyLayout.setVisibility(View.VISIBLE);
            remainingBalanceLayout.setVisibility(View.VISIBLE);
        } else if (!remainingBalanceEnabled && !accountEnabled && ecnyEnabled) {//显示ecny
            payLayout.setVisibility(View.VISIBLE);
            ecnyLayout.setVisibility(View.VISIBLE);
            remainingBalanceLayout.setVisibility(View.GONE);
        } else if (!remainingBalanceEnabled && accountEnabled && !ecnyEnabled) {//显示账户
            payLayout.setVisibility(View.VISIBLE);
            ecnyLayout.setVisibility(View.GONE);
            remainingBalanceLayout.setVisibility(View.GONE);
        } else if (!remainingBalanceEnabled && accountEnabled) {//显示ecny和账户
            payLayout.setVisibility(View.VISIBLE);
            ecnyLayout.setVisibility(View.VISIBLE);
            remainingBalanceLayout.setVisibility(View.GONE);
        } else if (remainingBalanceEnabled && !accountEnabled && !ecnyEnabled) {//显示总余额
            payLayout.setVisibility(View.VISIBLE);
            ecnyLayout.setVisibility(View.GONE);
            remainingBalanceLayout.setVisibility(View.VISIBLE);
        } else if (remainingBalanceEnabled && accountEnabled) {//显示总余额、账户
            payLayout.setVisibility(View.VISIBLE);
            ecnyLayout.setVisibility(View.GONE);
            remainingBalanceLayout.setVisibility(View.VISIBLE);
        } else if (remainingBalanceEnabled) {//show all
            payLayout.setVisibility(View.VISIBLE);
            ecnyLayout.setVisibility(View.VISIBLE);
            remainingBalanceLayout.setVisibility(View.VISIBLE);
        }
    }

    public void requestCameraPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The flag becomes false only when nothing is missing. When a prompt is launched the
            // flag keeps its old value, and onGranted or onDenied change it later.
            if (permissionHelper.hasAnyDenied(cameraStoragePermissions)) {
                // 需要申请权限
                permissionHelper.requestPermissions(this, 124, cameraStoragePermissions, cameraStorageRationales);
            } else {
                // 权限已授予
                needsCameraPermission = false;
            }
        } else {
            needsCameraPermission = false;
        }
    }

    /**
     * Unlike the camera flag, nothing here sets needsStoragePermission back to true, and onGranted
     * updates only the camera flag.
     */
    public void requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (permissionHelper.hasAnyDenied(storagePermissions)) {
                // 需要申请权限
                permissionHelper.requestPermissions(this, 124, storagePermissions, storageRationales);
            } else {
                // 权限已授予
                needsStoragePermission = false;
            }
        } else {
            needsStoragePermission = false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Passes the result to permissionHelper, with this activity as the PermissionCallback.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onGranted(int requestCode) {
        // Clears the camera flag on every grant, the storage-only one included, then resumes the
        // flow named in pendingAction. The face flow reuses pendingRequestCode, and openEwallet
        // goes back through openEwalletFlow to check again.
        needsCameraPermission = false;
        if ("startMeldaVikFaceIndex".equals(pendingAction)) {
            requestProcessAuth(pendingRequestCode);
        } else if ("openEwallet".equals(pendingAction)) {
            openEwalletFlow();
        } else if ("setPdf".equals(pendingAction)) {
            openPdfViewer();
        }
    }

    @Override
    public void onDenied(int requestCode, String[] permissions, String[] deniedPermissions) {
        // Shows the settings dialog for the denied permissions and marks camera as needed again,
        // so later flows wait.
        permissionHelper.showSettingsDialog(this, requestCode, deniedPermissions);
        needsCameraPermission = true;
        LogUtils2.logWithTag("权限", "showMissingPermissionDialog:" + requestCode);
    }

    @Override
    public void onNoteUpdate(String result, String message) {
        // TextUtils.isEmpty is also true for null, so a missing message shows the fallback text
        // instead.
        if (!TextUtils.isEmpty(message)) {
            ToastUtils.showText(message);
        } else {
            ToastUtils.showText("服务器接口异常");
        }
    }

    @Override
    public void showNoteMessage(String message) {
        // Message "0" dismisses the SignVerifier loading and opens the wallet money screen; "1"
        // starts openEwalletFlow; any other value does nothing.
        if ("0".equals(message)) {
            SignVerifier.getInstance().dismissLoading();
            Intent intent = new Intent(BrideRaEWalletIndexActivity.this, BrideRaEWalletMoneyActivity.class);
            startActivity(intent);
        } else if ("1".equals(message)) {
            openEwalletFlow();
        }
    }

    @Override
    public void onNoteActionResult(String result, String message) {
        if (!TextUtils.isEmpty(message)) {
            ToastUtils.showText(message);
        } else {
            ToastUtils.showText("服务器接口异常");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (awaitingVerification) {
            return;
        }
        checkSafeLockSetting();
        // Runs only for a launch from the server fragment while retryEnabled is false. If
        // lastUpdateTime is at least timeoutMillis old, the stored isSetSafeLock flag decides
        // whether the safe-lock dialog shows; otherwise lastUpdateTime is refreshed. For example,
        // with timeoutMillis 5000 and a last update 3000 ms ago, the clock restarts and no dialog
        // shows.
        if (fromServerFragment && !AppConfig2.retryEnabled) {
            if (System.currentTimeMillis() - AppConfig2.lastUpdateTime >= AppConfig2.timeoutMillis) {
                AppConfig2.uploadEnabled = PreferenceHelper.getInstance().getBoolean("isSetSafeLock", false);
                if (AppConfig2.uploadEnabled) {
                    showSafeLockDialog();
                }
            } else {
                AppConfig2.lastUpdateTime = System.currentTimeMillis();
            }
            fromServerFragment = false;
        }
    }

    public final void checkSafeLockSetting() {
        // openMainPage sets cacheEnabled and a successful safe-lock check clears it, so this keeps
        // prompting until the password is verified. With isSetSafeLock on, a set safe password
        // brings up the password dialog; an unset one offers face verification with code 22 to set
        // it, or else the main page.
        if (AppConfig2.cacheEnabled) {
            AppConfig2.uploadEnabled = PreferenceHelper.getInstance().getBoolean("isSetSafeLock", false);
            if (AppConfig2.uploadEnabled) {
                if (PreferenceHelper.getInstance().getFlag("safePwdStatus")) {
                    showSafeLockDialog();
                } else {
                    AlertDialogs.createPopupDialog(this, "您未设置安全密码，请先设置安全密码", true, "去设置", "放弃", true, new AlertDialogs.ConfirmCancelListener() {
                        @Override
                        public void onConfirm() {
                            startFaceIndexFlow(22);
                        }

                        @Override
                        public void onCancel() {
                            openMainPage();
                        }
                    });
                }
            }
        }
    }

    /**
     * 跳转弹框第一种
     */
    private void showSafeLockDialog(){
        if (safeLockDialog == null) {
            safeLockDialog = new LicenseLoginDialog(this, true, new LicenseLoginDialog.DialogCallback() {

                @Override
                public void onSetSuccess() {

                }

                @Override
                public void onVerifySuccess() {
                    // On success the shared flags record a fresh check: lastUpdateTime restarts
                    // the onResume timeout window, and a false cacheEnabled stops
                    // checkSafeLockSetting from prompting again.
                    awaitingVerification = false;
                    AppConfig2.cameraEnabled = true;
                    AppConfig2.retryEnabled = false;
                    AppConfig2.lastUpdateTime = System.currentTimeMillis();
                    if (AppConfig2.cacheEnabled) {
                        AppConfig2.cacheEnabled = false;
                    }
                    ToastUtils.showText("安全密码校验成功");
                }

                @Override
                public void onError(String code) {
                    awaitingVerification = false;
                    // A verify error shows the locked tip: its confirm button starts the
                    // forgotten-password face flow and its cancel button opens the main page.
                    showPasswordLockedTip();
                }

                @Override
                public void onForgotPassword() {
                    awaitingVerification = false;
                    // Code 21 maps to the forgot-password process in requestProcessAuth.
                    startFaceIndexFlow(21);
                }

                @Override
                public void onCancel() {
                    awaitingVerification = false;
                    openMainPage();
                }
            }, true);
        }
        safeLockDialog.show();

    }

    private void showPasswordLockedTip() {
        AlertDialogs.createPopupDialog(this,
                "安全密码已锁定，请3小时后再试",
                true,
                "忘记密码",
                "取消",
                false,
                new AlertDialogs.ConfirmCancelListener() {
                    @Override
                    public void onConfirm() {
                        startFaceIndexFlow(21);
                    }

                    @Override
                    public void onCancel() {
                        openMainPage();
                    }
                }
        );
    }

    public void showComingSoon() {
        ToastUtils.showText("敬请期待");
    }

    public final void requestProcessAuth(int requestCode) {
        // 22 maps to ewallet-setting and 21 to forgot-password. Any other code leaves processEn
        // null, and org.json's put with a null value stores no key.
        String processEn = null;
        if (requestCode == 22) {
            processEn = "ewallet-setting";
        } else if (requestCode == 21) {
            processEn = "forgot-password";
        }

        try {
            JSONObject json = new JSONObject();
            json.put("processEn", processEn);
            // This face-config query uses the app.face.live class, which differs from the imported
            // app.identity.auth FaceVerifier used for the upload below.
            app.face.live.FaceVerifier.getInstance().queryFaceConfig(this, json, new app.face.live.FaceVerifier.FaceResultCallback() {
                @Override
                public void onResult(boolean showDialog, String faceToken, boolean hasBrushed, String phoneNumber, String carNo) {
                    // A true showDialog marks a check in progress, so onResume skips its checks.
                    // With a face token, the image is uploaded first: success opens the
                    // password-setting dialog and failure opens the main page. Without a token,
                    // the dialog opens directly. A false showDialog goes back to the main page.
                    if (showDialog) {
                        awaitingVerification = true;
                        if (!TextUtils.isEmpty(faceToken)) {
                            final FaceVerifier faceVerifier = FaceVerifier.getInstance();
                            faceVerifier.uploadFaceImage(BrideRaEWalletIndexActivity.this, faceToken, hasBrushed, new FaceVerifier.FaceVerifyCallback() {
                                @Override
                                public void onSuccess() {
                                    showExitLoginDialog();
                                }

                                @Override
                                public void onFailure(String code, String message) {
                                    openMainPage();
                                }
                            }, false, "", "", hasBrushed, true);
                        } else {
                            SignVerifier.getInstance().dismissLoading();
                            showExitLoginDialog();
                        }
                    } else {
                        SignVerifier.getInstance().dismissLoading();
                        openMainPage();
                    }
                }
            }, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final void verifyThenOpenEwallet() {
        // Set before the pay-password check so that onResume stays quiet; each callback clears it.
        awaitingVerification = true;
        PayPasswordManager.getInstance().startVerification(this, 23, new PayPasswordManager.ResultCallback() {
            @Override
            public void onStepChanged(int step) {
                awaitingVerification = false;
                // Only step 23, the same code passed to startVerification, opens the
                // wallet-opening screen.
                if (23 == step) {
                    Intent intent = new Intent(BrideRaEWalletIndexActivity.this, BrideRaOpenEwalletActivity.class);
                    startActivity(intent);
                }
            }

            @Override
            public void onSuccess() {
                awaitingVerification = false;
            }

            @Override
            public void onFailure(String failureCode, String message) {
                awaitingVerification = false;
            }
        });
    }

    @Override
    public void initListener() {
        titleBackLayout.setOnClickListener(this);
        payLayout.setOnClickListener(this);
        remainingBalanceLayout.setOnClickListener(this);
        ecnyLayout.setOnClickListener(this);

        accountLayout.setOnClickListener(this);
        bankCardLayout.setOnClickListener(this);
        statementLayout.setOnClickListener(this);
        safeLockLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
        identityHelpLayout.setOnClickListener(this);
    }

    public final void readFromServerFlag() {
        // Defaults to false when the extra is absent.
        fromServerFragment = getIntent().getBooleanExtra("isFromServerFragment", false);
    }

    private void showExitLoginDialog() {
        // Built with false as its second argument, unlike the safe-lock dialog. Its set-success
        // callback finishes this screen and its cancel callback opens the main page, while verify,
        // error and forgot-password do nothing.
        if (passwordSetDialog == null) {
            passwordSetDialog = new LicenseLoginDialog(this, false, new LicenseLoginDialog.DialogCallback() {

                @Override
                public void onSetSuccess() {
                    finish();
                }

                @Override
                public void onVerifySuccess() {

                }

                @Override
                public void onError(String code) {
                }

                @Override
                public void onForgotPassword() {
                }

                @Override
                public void onCancel() {
                    openMainPage();
                }
            }, true);
        }
        passwordSetDialog.show();
    }

    public final void openMainPage() {
        // Rearms the shared flags: a false cameraEnabled and a true cacheEnabled make the next
        // checkSafeLockSetting call prompt again. The main screen then opens at position 0 with
        // bidStatus "1", and this screen finishes.
        AppConfig2.cameraEnabled = false;
        AppConfig2.cacheEnabled = true;
        Intent intent = new Intent(BrideRaEWalletIndexActivity.this, BrideRaMainActivity.class);
        intent.putExtra("position", 0);
        intent.putExtra("bidStatus", "1");
        startActivity(intent);
        finish();
    }
}
