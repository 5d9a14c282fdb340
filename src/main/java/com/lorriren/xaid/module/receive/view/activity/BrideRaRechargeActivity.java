/*
 * Runs a top-up screen: the user types an amount, picks or binds a bank card, passes a
 * security-password check, and the top-up is sent through EwalletBindPresenter, whose results come
 * back through the DigitalIdBankCardView callbacks implemented here. On start it asks the
 * presenter for the bank list, and the returned exist flag decides whether the finish button opens
 * a popup for a card already on file or goes straight to binding a new one. Both paths first ask
 * whether a security password is set, and the string in bindAction records which path is running
 * so that the password dialog's success handler and onActivityResult know what to do next. When no
 * password is set, or it is forgotten or locked, a face check gated by camera and storage
 * permissions is started with the request code held in verifyRequestCode. The add-card and
 * bind-card screens are opened with request code 0x13 and, when they return RESULT_OK in a bind
 * flow, this screen ends.
 */
package com.lorriren.xaid.module.receive.view.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorriren.xaid.R;
import com.lorriren.xaid.common.mvp.BaseEwalletActivity;
import com.lorriren.xaid.module.receive.bean.BrideRaBankCardEntity;
import com.lorriren.xaid.module.receive.bean.BrideRaBankListEntity;
import com.lorriren.xaid.module.receive.bean.BrideRaReceiveUserInfoEntity;
import com.lorriren.xaid.module.receive.view.dialog.password.LicenseLoginDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.api.endpoints.AppConfig2;
import app.permission.PermissionHelper;
import app.permission.PermissionCallback;
import app.logging.LogUtils2;
import app.logging.ToastUtils;
import app.identity.callback.DigitalIdBankCardView;
import app.identity.auth.FaceVerifier;
import app.bridera.wallet.EwalletBindPresenter;
import pay.popup.RechargePayPopup;
import dialog.AlertDialogs;

/**
 * 金钱充值界面
 */

public class BrideRaRechargeActivity extends BaseEwalletActivity<DigitalIdBankCardView, EwalletBindPresenter> implements DigitalIdBankCardView, PermissionCallback {

    /**
     * Camera and storage permissions that startFaceCheck needs before face verification;
     * permissionRationales holds one text per entry, and both arrays are handed together to
     * PermissionHelper.requestPermissions.
     */
    public static final String[] requiredPermissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static final String[] permissionRationales = {"拍照权限，", "写入权限"};
    public PermissionHelper permissionHelper;
    /**
     * Starts true and becomes false when requestCameraPermissions finds nothing denied, when the
     * platform is below API level 23 (M), or when onGranted fires; onDenied sets it back to true.
     * startFaceCheck reads it right after requesting, so verification starts at once only when the
     * permissions were already held.
     */
    public boolean permissionMissing = true;
    /**
     * Set to "startMeldaVikFace" by startFaceCheck so that onGranted, which fires after the
     * asynchronous permission dialog, knows to start face verification.
     */
    public String pendingAction;

    public FrameLayout titleBackLayout;
    public TextView toolbarTitleView;
    public TextView clearMoneyView;
    public EditText amountEditText;
    public TextView finishButton;

    /**
     * Index into bankListEntity.getList() used by the popup, the password success handler,
     * submitRecharge and onBankCardDetail; no code here changes it from 0, so each of them reads
     * the first card, and an empty list makes those get calls throw IndexOutOfBoundsException.
     */
    public int selectedBankIndex = 0;
    /**
     * Filled by onBankCardsLoaded from isAble "1" and "2" respectively; cards with any other
     * isAble value go into neither list.
     */
    public List<BrideRaBankListEntity.BankInfo> enabledBanks = new ArrayList<>();
    public List<BrideRaBankListEntity.BankInfo> disabledBanks = new ArrayList<>();
    public BrideRaBankListEntity bankListEntity;
    public RechargePayPopup bankPopup;
    /**
     * Names the running flow: "addBindAndCharge" when no card exists, "hasCardCharge" after the
     * popup is confirmed, and "bindAndCharge" when the chosen card turns out unbound. Starting as
     * an empty string keeps the equals calls on it from meeting null.
     */
    public String bindAction = "";
    public BrideRaReceiveUserInfoEntity userInfo;
    /**
     * Read from the launching intent's "isFromTraffic" extra; when true, the screen sets RESULT_OK
     * for its caller before finishing after a top-up or a bind.
     */
    public boolean fromTraffic = false;
    /**
     * Card shown on the result screen; set from the card confirmed in the popup, or from the data
     * returned by a 0x13 screen.
     */
    public String selectedBankName;
    public String selectedCardNo;
    public BrideRaBankCardEntity bankCardEntity;
    /**
     * Request code handed to FaceVerifier: 0x15 when the password is forgotten or locked, 0x16
     * when no password has been set yet.
     */
    public int verifyRequestCode;
    /**
     * Copy of the bank list's exist value; it is null until onBankCardsLoaded runs, so an early
     * click on the finish button takes the bind-a-new-card branch.
     */
    public String existFlag;
    /**
     * Both dialogs are created lazily on first use and reused afterwards; they differ in the
     * second constructor flag, which is true only for the password dialog.
     */
    public LicenseLoginDialog faceLoginDialog;
    public LicenseLoginDialog passwordLoginDialog;

    @Override
    public int getLayoutId() {
        return R.layout.xaid_activity_money_recharge_layout;
    }

    @Override
    public void initView() {
        setImmersiveConfig(true, R.id.xaid_status_view, R.color.xaid_color_blue_title);
        super.initView();
        titleBackLayout = findViewById(R.id.fl_title_back);
        toolbarTitleView = findViewById(R.id.toolbar_title);
        clearMoneyView = findViewById(R.id.xaid_money_delete_tv);
        amountEditText = findViewById(R.id.xaid_recharge_et);
        finishButton = findViewById(R.id.xaid_btn_finish);
    }

    @Override
    public EwalletBindPresenter createPresenter() {
        return new EwalletBindPresenter();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // PermissionHelper is created only on API level 23 and above; requestCameraPermissions
        // checks the same version before touching it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionHelper = new PermissionHelper();
        }
        toolbarTitleView.setText(getString(R.string.xaid_recharge));
        // The button stays disabled until the amount watcher sees non-empty text.
        finishButton.setEnabled(false);
        // requestBankList also loads userInfo, which checkSecurityCode and requestBindCard read
        // later; the list itself arrives through onBankCardsLoaded.
        requestBankList();
        fromTraffic = getIntent().getBooleanExtra("isFromTraffic", false);
    }

    @Override
    public void initListener() {
        titleBackLayout.setOnClickListener(this);
        clearMoneyView.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        amountEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return false;
            }
        });
        amountEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // 最多两位小数、只保留一个小数点、不允许前导零
                if (charSequence.toString().contains(".")) {
                    // Example: in "12.345" the point is at index 2 and the length is 6, so 6-1-2=3
                    // digits follow it, and the text is cut to substring(0, 5), giving "12.34".
                    // setText re-enters this watcher with the shorter text, and setSelection puts
                    // the cursor back at the end.
                    if (charSequence.length() - 1 - charSequence.toString().indexOf(".") > 2) {
                        charSequence = charSequence.toString().substring(0, charSequence.toString().indexOf(".") + 3);
                        amountEditText.setText(charSequence);
                        amountEditText.setSelection(charSequence.length());
                    }
                }
                if (charSequence.toString().contains(".")) {
                    if (charSequence.toString().indexOf(".") != charSequence.toString().lastIndexOf(".")) {
                        // A second '.' cuts the text just before the last point: "1.2." becomes
                        // "1.2" and "1.." becomes "1.".
                        charSequence = charSequence.toString().substring(0, charSequence.toString().lastIndexOf("."));
                        amountEditText.setText(charSequence);
                        amountEditText.setSelection(charSequence.length());
                    }
                }
                // Example: "05" starts with "0", has length 2, and charAt(1) is '5', so the field
                // is reset to "0". "0.5" passes because its second character is the point.
                if (charSequence.toString().startsWith("0") && charSequence.toString().trim().length() > 1) {
                    if (charSequence.toString().charAt(1) != '.') {
                        amountEditText.setText(charSequence.subSequence(0, 1));
                        amountEditText.setSelection(1);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only empty versus non-empty is checked here; a value such as "." or "0" still
                // enables the button, and the click handler does the numeric check.
                String inputAmount = editable.toString();
                if (!TextUtils.isEmpty(inputAmount)) {
                    clearMoneyView.setVisibility(View.VISIBLE);

                    finishButton.setEnabled(true);
                    finishButton.setBackgroundResource(R.drawable.xaid_bg_button_blue_radius_8_solid_blue);
                } else {
                    clearMoneyView.setVisibility(View.GONE);
                    finishButton.setEnabled(false);
                    finishButton.setBackgroundResource(R.drawable.xaid_bg_button_light_blue_radius_8_solid_blue);
                }
            }
        });
    }

    @Override
    public void onViewClick(View view, boolean fastClick) {
        int id = view.getId();
        // fastClick is supplied by the base class; a quick repeated tap is dropped so that the
        // popup or the password query is not started twice.
        if (fastClick) {
            return;
        }
        if (id == R.id.fl_title_back) {
            finish();
        } else if (id == R.id.xaid_money_delete_tv) {
            amountEditText.setText("");
        } else if (id == R.id.xaid_btn_finish) {
            hideKeyboard();
            // "true" means a card is already on file, so the amount is checked and the card popup
            // shown. Any other value, null included, starts binding a new card, and the amount is
            // passed along without this check.
            if ("true".equals(existFlag)) {
                String moneyString = amountEditText.getText().toString().trim();
                if (TextUtils.isEmpty(moneyString)) {
                    ToastUtils.showText("金额需要大于0");
                    return;
                } else {
                    try {
                        // Example: "0.00" parses to 0 and "." throws NumberFormatException; both
                        // end with the same toast and no popup.
                        double amount = Double.valueOf(moneyString);
                        if (amount <= 0) {
                            ToastUtils.showText("金额需要大于0");
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtils.showText("金额需要大于0");
                        return;
                    }
                    showBankPopup();
                }
            } else {
                bindAction = "addBindAndCharge";
                checkSecurityCode();
            }
        }
    }

    /**
     * Sends the user's openId so the presenter can report whether a security password exists; the
     * answer comes back in onSecurityCodeChecked, or in onSecurityCodeStateFailed on error. It
     * needs userInfo, which requestBankList sets.
     */
    public final void checkSecurityCode() {
        JSONObject queryJson = new JSONObject();
        try {
            queryJson.put("openId", userInfo.getOpenId());
            presenter.querySecurityCodeState(this, queryJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Refreshes userInfo from AppConfig2 and asks for the bank list with operType "2"; success
     * lands in onBankCardsLoaded, failure in onBankCardError.
     */
    public final void requestBankList() {
        JSONObject userJson = new JSONObject();
        userInfo = AppConfig2.userInfo;
        try {
            userJson.put("openId", userInfo.getOpenId());
            userJson.put("operType", "2");
            presenter.queryBankList(this, userJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Shown after a face verification succeeds; every callback given to it here is empty.
     */
    public final void showFaceLoginDialog() {
        if (faceLoginDialog == null) {
            faceLoginDialog = new LicenseLoginDialog(this, false, new LicenseLoginDialog.DialogCallback() {
                @Override
                public void onSetSuccess() {
                }

                @Override
                public void onVerifySuccess() {
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onError(String code) {
                }

                @Override
                public void onForgotPassword() {
                }
            }, false);
        }
        faceLoginDialog.show();
    }

    public final void showSecurityLoginDialog() {
        if (passwordLoginDialog == null) {
            passwordLoginDialog = new LicenseLoginDialog(this, true, new LicenseLoginDialog.DialogCallback() {
                @Override
                public void onSetSuccess() {
                }

                @Override
                public void onVerifySuccess() {
                    // Runs after the password is accepted for the card confirmed in the popup;
                    // that card's bindStatus decides whether to top up at once, query the bind
                    // status, or collect card details first.
                    if (bindAction.equals("hasCardCharge")) {
                        BrideRaBankListEntity.BankInfo bankInfo = bankListEntity.getList().get(selectedBankIndex);
                        String bindStatus = bankInfo.getBindStatus();
                        if ("1".equals(bindStatus)) {
                            // 已绑定
                            submitRecharge();
                        } else if ("2".equals(bindStatus)) {
                            // 受理中
                            requestBindCard(bankInfo);
                        } else {
                            // 未绑定
                            bindAction = "bindAndCharge";
                            // The card's fields are copied into the BrideRaBankCardEntity sent as
                            // the "cardEntity" extra; bindAction was switched to "bindAndCharge"
                            // so that onActivityResult finishes this screen when the add-card
                            // screen returns RESULT_OK.
                            bankCardEntity = new BrideRaBankCardEntity();
                            bankCardEntity.setCardNo(bankInfo.getEnBankCard());
                            bankCardEntity.setCardType(bankInfo.getCardType());
                            bankCardEntity.setBankName(bankInfo.getBankName());
                            bankCardEntity.setBankNo(bankInfo.getBankNo());
                            Intent intent = new Intent(BrideRaRechargeActivity.this, BrideRaAddCardMsgActivity.class);
                            intent.putExtra("cardEntity", bankCardEntity);
                            intent.putExtra("isOnlyCashCard", true);
                            intent.putExtra("isNeedNs", false);
                            intent.putExtra("nsOperType", "2");
                            intent.putExtra("payType", "recharge");
                            String amount = amountEditText.getText().toString().trim();
                            intent.putExtra("amount", amount);
                            startActivityForResult(intent, 0x13);
                        }
                    } else if (bindAction.equals("addBindAndCharge")) {
                        // With no card on file, the bind-card screen gets the typed amount and
                        // isFromTraffic, and it returns through onActivityResult with request code
                        // 0x13.
                        Intent intent = new Intent(BrideRaRechargeActivity.this, BrideRaBindCardActivity.class);
                        intent.putExtra("isOnlyCashCard", true);
                        intent.putExtra("isNeedNs", false);
                        intent.putExtra("nsOperType", "2");
                        intent.putExtra("payType", "recharge");
                        intent.putExtra("isFromTraffic", fromTraffic);
                        String amount = amountEditText.getText().toString().trim();
                        intent.putExtra("amount", amount);
                        startActivityForResult(intent, 0x13);
                    }
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onError(String code) {
                    // Any error code is treated as a locked password, and the user is offered the
                    // face-check path.
                    showPasswordLockedDialog();
                }

                @Override
                public void onForgotPassword() {
                    // A forgotten password leads to face verification with request code 0x15.
                    verifyRequestCode = 0x15;
                    startFaceCheck();
                }
            }, false);
        }
        passwordLoginDialog.show();
    }

    @Override
    public void onBankCardsLoaded(BrideRaBankListEntity result) {
        // The button label is set from the exist flag, then each card is sorted by isAble into the
        // enabled or disabled list.
        bankListEntity = result;
        existFlag = result.getExist();
        if ("true".equals(existFlag)) {
            finishButton.setText("下一步");
        } else {
            finishButton.setText("绑定储蓄卡充值");
        }
        List<BrideRaBankListEntity.BankInfo> list = result.getList();
        int length = list.size();
        for (int i = 0; i < length; i++) {
            BrideRaBankListEntity.BankInfo bankInfo = list.get(i);
            String isAble = bankInfo.getIsAble();
            if ("1".equals(isAble)) {
                enabledBanks.add(bankInfo);
            } else if ("2".equals(isAble)) {
                disabledBanks.add(bankInfo);
            }
        }
    }

    @Override
    public void onBankCardError(String code, String message) {
        ToastUtils.showText(message);
    }

    @Override
    public void onSecurityCodeStateFailed(String code, String message) {
        if (!TextUtils.isEmpty(message)) {
            ToastUtils.showText(message);
        } else {
            ToastUtils.showText("服务器接口异常");
        }
    }

    @Override
    public void onBankCardDetail(String code, String message, String serialNo) {
        // Builds the result screen from the selected card's type plus the name and number kept in
        // selectedBankName and selectedCardNo, then closes this screen; with fromTraffic,
        // RESULT_OK is set before finish so that the caller receives it.
        BrideRaBankListEntity.BankInfo bankInfo = bankListEntity.getList().get(selectedBankIndex);
        Intent intent = new Intent(this, BrideRaPayResultStateActivity.class);
        intent.putExtra("eventType", "0");
        intent.putExtra("retCode", code);
        intent.putExtra("errorMsg", message);
        intent.putExtra("corpSerno", serialNo);
        intent.putExtra("bankName", selectedBankName);
        intent.putExtra("cardType", bankInfo.getCardType());
        intent.putExtra("cardNo", selectedCardNo);
        startActivity(intent);
        if (fromTraffic) {
            setResult(RESULT_OK);
        }
        finish();
    }

    /**
     * The popup is built once with the current amount and card; later calls only update those two
     * values before showing it again. Confirming stores the card's name and number, marks the flow
     * "hasCardCharge" and starts the security-password check.
     */
    public final void showBankPopup() {
        String amount = amountEditText.getText().toString().trim();
        if (bankPopup == null) {
            bankPopup = new RechargePayPopup(this, amount, bankListEntity.getList().get(selectedBankIndex), selectedBankIndex);
            bankPopup.setOnClickListener(new RechargePayPopup.RechargeActionListener() {
                @Override
                public void onRechargeConfirm(View view, String amount, BrideRaBankListEntity.BankInfo bankInfo) {
                    bankPopup.dismiss();
                    selectedBankName = bankInfo.getBankName();
                    selectedCardNo = bankInfo.getEnBankCard();
                    bindAction = "hasCardCharge";
                    checkSecurityCode();
                }

                @Override
                public void onBankCardClick(View view, int position) {
                }
            });
        } else {
            bankPopup.setAmount(amount);
            bankPopup.setBankInfo(bankListEntity.getList().get(selectedBankIndex));
        }
        bankPopup.show();
    }

    /**
     * Re-reads userInfo from AppConfig2 and sends openId, the selected card's getEnBankCard value
     * as bindMedium, and the trimmed amount text as typed (for example "12.34") to
     * presenter.recharge; failures arrive in onRechargeFailed.
     */
    public final void submitRecharge() {
        JSONObject rechargeJson = new JSONObject();
        userInfo = AppConfig2.userInfo;
        String amount = amountEditText.getText().toString().trim();
        BrideRaBankListEntity.BankInfo bankInfo = bankListEntity.getList().get(selectedBankIndex);
        String bankCardNo = bankInfo.getEnBankCard();
        try {
            rechargeJson.put("openId", userInfo.getOpenId());
            rechargeJson.put("bindMedium", bankCardNo);
            rechargeJson.put("amount", amount);
            presenter.recharge(this, rechargeJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * With a password set, the password dialog is shown. Otherwise a prompt offers to set one
     * through face verification with request code 0x16, and choosing "放弃" does nothing.
     */
    @Override
    public void onSecurityCodeChecked(boolean exists) {
        if (exists) {
            showSecurityLoginDialog();
        } else {
            AlertDialogs.createPopupDialog(this, "您未设置安全密码，请先设置安全密码", true, "去设置", "放弃", true, new AlertDialogs.ConfirmCancelListener() {
                @Override
                public void onConfirm() {
                    verifyRequestCode = 0x16;
                    startFaceCheck();
                }

                @Override
                public void onCancel() {
                }
            });
        }
    }

    /**
     * Sends openId, the card value and the card's serial number so the presenter can report the
     * bind status; the answer arrives as a code in showBankCardMessage.
     */
    public final void requestBindCard(BrideRaBankListEntity.BankInfo bankInfo) {
        JSONObject json = new JSONObject();
        try {
            json.put("openId", userInfo.getOpenId());
            json.put("bindMedium", bankInfo.getEnBankCard());
            json.put("serialNo", bankInfo.getSerialNo());
            presenter.loadBindStatus(this, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showBankCardMessage(String result) {
        // "1" means the card is bound, so the top-up goes ahead. "2" and "3" open the result
        // screen with errCode "1" or "2" and close this one. Any other value leaves the screen
        // unchanged.
        if ("1".equals(result)) {
            submitRecharge();
        } else if ("2".equals(result) || "3".equals(result)) {
            Intent intent = new Intent(this, BrideRaPayResultActivity.class);
            intent.putExtra("eventType", "0");
            if ("2".equals(result)) {
                intent.putExtra("errMsg", "绑卡受理中...");
                intent.putExtra("errCode", "1");
            } else {
                intent.putExtra("errMsg", "绑卡失败");
                intent.putExtra("errCode", "2");
            }
            startActivity(intent);
            finish();
        }
    }

    /**
     * pendingAction is set before permissions are requested so that a later asynchronous grant in
     * onGranted continues the same flow; when permissions are already held, verification starts
     * here directly.
     */
    public final void startFaceCheck() {
        pendingAction = "startMeldaVikFace";
        requestCameraPermissions();
        if (!permissionMissing) {
            startFaceVerification();
        }
    }

    /**
     * verifyRequestCode must be set first, as the locked, forgotten and not-set paths all do;
     * success opens the face login dialog, and failure does nothing.
     */
    public final void startFaceVerification() {
        FaceVerifier.getInstance().startProcess(this, verifyRequestCode, new FaceVerifier.FaceVerifyCallback() {
            @Override
            public void onSuccess() {
                showFaceLoginDialog();
            }

            @Override
            public void onFailure(String code, String message) {
            }
        }, false, "", "", true, true);
    }

    /**
     * Request code 124 goes to PermissionHelper, and its outcome returns through
     * onRequestPermissionsResult and then onGranted or onDenied. Below API level 23 the
     * permissions are treated as held.
     */
    public void requestCameraPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (permissionHelper.hasAnyDenied(requiredPermissions)) {
                permissionHelper.requestPermissions(this, 124, requiredPermissions, permissionRationales);
            } else {
                permissionMissing = false;
            }
        } else {
            permissionMissing = false;
        }
    }

    @Override
    public void onGranted(int requestCode) {
        permissionMissing = false;
        if ("startMeldaVikFace".equals(pendingAction)) {
            startFaceVerification();
        }
    }

    @Override
    public void onDenied(int requestCode, String[] missingPermissions, String[] deniedPermissions) {
        // Denial shows the helper's settings dialog for the denied permissions, and face
        // verification does not start.
        permissionHelper.showSettingsDialog(this, requestCode, deniedPermissions);
        permissionMissing = true;
        LogUtils2.log("权限", "showMissingPermissionDialog:" + requestCode);
    }

    @Override
    public void onRechargeFailed(String code, String message) {
        ToastUtils.showText(message);
    }

    private void showPasswordLockedDialog() {
        AlertDialogs.createPopupDialog(this, "安全密码已锁定，请3小时后再试", true, "忘记密码", "取消", false, new AlertDialogs.ConfirmCancelListener() {
            @Override
            public void onConfirm() {
                verifyRequestCode = 0x15;
                startFaceCheck();
            }

            @Override
            public void onCancel() {
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results from the 0x13 add-card and bind-card screens are handled. The card name and
        // number are kept from the returned data, and the screen ends only in the two bind flows,
        // because the "hasCardCharge" path switches bindAction to "bindAndCharge" before it opens
        // a 0x13 screen.
        if (requestCode == 0x13 && resultCode == RESULT_OK) {
            if (data != null) {
                selectedCardNo = data.getStringExtra("cardNo");
                selectedBankName = data.getStringExtra("bankName");
            }
            if (bindAction.equals("bindAndCharge") || bindAction.equals("addBindAndCharge")) {
                if (fromTraffic) {
                    setResult(RESULT_OK);
                }
                finish();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Hands the platform result to PermissionHelper, with this activity as the callback that
        // receives onGranted or onDenied.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    public final void hideKeyboard() {
        // The keyboard is hidden before validation toasts or the popup appear; getSystemService
        // may return null, hence the check.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(amountEditText.getWindowToken(), 0);
        }
    }
}
