/*
 * Runs the withdrawal screen: it shows the balance passed in the "money" extra, loads the user's
 * bank cards, checks the typed amount against that balance, and on confirm asks the presenter for
 * the security-code state. Presenter replies come back through the view callbacks. setBankLoading
 * opens either the withdrawal password dialog or an offer to set a password through face
 * verification, and a verified password leads to submitWithdraw, requestBindCard or a card screen
 * started with request code 19. The fields withdrawType, ableBanks and selectedIndex carry the
 * choice between these steps. pendingRequestCode3, pendingAction10 and needsPermission link the
 * permission check to face verification.
 */
package com.lorriren.xaid.module.receive.view.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import app.permission.PermissionCallback;
import app.permission.PermissionHelper;
import app.logging.LogUtils2;
import app.logging.ToastUtils;
import dialog.AlertDialogs;
import ewallet.sdk.common.ui.image.BitmapUtils;
import app.identity.callback.DigitalIdBankView;
import app.identity.auth.FaceVerifier;
import app.bridera.wallet.WalletPaymentPresenter;

public class BrideRaWithdrawActivity extends BaseEwalletActivity<DigitalIdBankView, WalletPaymentPresenter>
        implements DigitalIdBankView, PermissionCallback {

    /**
     * Requested together with request code 124 before face verification; PERMISSION_RATIONALES is
     * passed alongside and matches these entries by position.
     */
    public static final String[] PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    public static final String[] PERMISSION_RATIONALES = {"拍照权限，", "写入权限"};

    public FrameLayout titleBackView;
    public TextView titleView, deleteMoneyView;
    public TextView errorMsgView, withdrawAllView, bankCardMsgView, finishButton;
    public TextView balanceText;
    public EditText amountInput;
    public LinearLayout withoutAllLayout;
    public RelativeLayout bankCardLayout;
    public ImageView bankIcon;
    /**
     * Copied from AppConfig2.userInfo in requestUserQuery and submitWithdraw; requestWithdraw and
     * requestBindCard read it without refreshing, so they rely on requestUserQuery having run from
     * onCreate2.
     */
    public BrideRaReceiveUserInfoEntity userInfo9;

    /**
     * cardExist keeps the server's exist flag as text and only "true" counts; bankName, bankCardNo
     * and cardType are filled by showSelectedBank and forwarded by onBankDetail; balance is the
     * raw "money" extra, parsed again at each comparison.
     */
    public String cardExist, bankName, bankCardNo, cardType, balance;
    /**
     * Rebuilt on every onBankListLoaded: entries whose isAble is "1" go here, "2" goes to
     * unableBanks, and any other value is dropped from both.
     */
    public final List<BrideRaBankListEntity.BankInfo> ableBanks = new ArrayList<>();
    public final List<BrideRaBankListEntity.BankInfo> unableBanks = new ArrayList<>();

    /**
     * Index into ableBanks for showSelectedBank, onVerifySuccess and submitWithdraw; at 0 it picks
     * the first able card, and an empty ableBanks makes each of those get calls throw
     * IndexOutOfBoundsException.
     */
    public int selectedIndex = 0;
    /**
     * Empty until the first confirm click, which sets "withdrawHasCard" or "addBindAndWithDraw";
     * onVerifySuccess switches it to "bindAndWithdraw" when it opens the card-info screen, and
     * onActivityResult reads it to decide whether to finish.
     */
    public String withdrawType = "";

    /**
     * Both are created lazily and reused; withdrawPasswordDialog is built with true and verifies
     * the password, passwordDialog2 with false and only reacts to onSetSuccess by opening
     * withdrawPasswordDialog.
     */
    public LicenseLoginDialog withdrawPasswordDialog, passwordDialog2;
    /**
     * Passed to FaceVerifier.startProcess: 22 when the user agrees to set a first password, 21 for
     * forgot-password and the locked-password popup.
     */
    public int pendingRequestCode3;
    /**
     * Set by startMeldaVikFace2 so that onGranted knows a face verification is waiting on the
     * permission result.
     */
    public String pendingAction10;
    public PermissionHelper permissionHelper10;
    /**
     * Starts true; becomes false once the permissions are found held or granted, and true again in
     * onDenied.
     */
    public boolean needsPermission = true;

    /**
     * Applies the status bar config and then binds every view field the other methods use; any of
     * them used before this runs would still be null.
     */
    @Override
    public void initImmersiveBar() {
        setImmersiveConfig(true, R.id.xaid_status_view, R.color.xaid_color_blue_title);
        super.initImmersiveBar();
        titleBackView = (FrameLayout) findViewById(R.id.fl_title_back);
        titleView = (TextView) findViewById(R.id.toolbar_title);
        deleteMoneyView = (TextView) findViewById(R.id.xaid_money_delete_tv);
        amountInput = (EditText) findViewById(R.id.xaid_recharge_et);
        withoutAllLayout = (LinearLayout) findViewById(R.id.xaid_ll_without_all);
        balanceText = (TextView) findViewById(R.id.xaid_all_account_money_tv);
        withdrawAllView = (TextView) findViewById(R.id.xaid_tv_withdraw_all);
        bankCardLayout = (RelativeLayout) findViewById(R.id.xaid_bank_card_rl);
        bankIcon = (ImageView) findViewById(R.id.xaid_iv_bank);
        bankCardMsgView = (TextView) findViewById(R.id.xaid_bank_card_msg_tv);
        finishButton = (TextView) findViewById(R.id.xaid_btn_finish);
        errorMsgView = (TextView) findViewById(R.id.xaid_error_msg);
    }

    @Override
    public int getLayoutId() {
        return R.layout.xaid_activity_money_without_layout;
    }

    @Override
    public WalletPaymentPresenter createPresenter() {
        return new WalletPaymentPresenter();
    }

    /**
     * The helper exists only on API 23 and up, which matches checkCameraPermission touching it
     * only there; the finish button starts disabled until the watcher sees text.
     */
    @Override
    public void onCreate2(final Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionHelper10 = new PermissionHelper();
        }
        titleView.setText("提现");
        requestUserQuery();
        finishButton.setEnabled(false);
        finishButton.setBackgroundResource(R.drawable.xaid_bg_button_light_blue_radius_8_solid_blue);
        // Double.valueOf throws NullPointerException if the "money" extra is missing and
        // NumberFormatException if it is not numeric, so callers must always supply it.
        balance = getIntent().getStringExtra("money");
        double parseMoneyFl = Double.valueOf(balance);
        // A balance such as "0.00" parses to 0.0, which hides the withdraw-all link and disables
        // its row so it cannot fill in zero.
        if (parseMoneyFl == 0) {
            withdrawAllView.setVisibility(View.GONE);
            withoutAllLayout.setEnabled(false);
        }
        balanceText.setText("可用余额" + balance + "元");
    }

    @Override
    public void bindListeners() {

        titleBackView.setOnClickListener(this);
        deleteMoneyView.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        withoutAllLayout.setOnClickListener(this);
        bankCardLayout.setOnClickListener(this);
        // Returning false leaves the keyboard action to the default handling.
        amountInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int i, KeyEvent keyEvent) {
                return false;
            }
        });
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Keep at most two decimals, a single dot and no leading zero before digits
                if (charSequence.toString().contains(".")) {
                    // Digits after the dot are length minus one minus the dot index; "12.345" has
                    // length 6 and its dot at 2, giving 3, so it is cut to substring(0, 5),
                    // "12.34".
                    if (charSequence.length() - 1 - charSequence.toString().indexOf(".") > 2) {
                        charSequence = charSequence.toString().substring(0,
                                charSequence.toString().indexOf(".") + 3);
                        // setText inside onTextChanged runs the watcher again on the shortened
                        // text, which then passes the checks and stops; the selection is moved to
                        // the end because setText resets the cursor.
                        amountInput.setText(charSequence);
                        amountInput.setSelection(charSequence.length());
                    }
                }
                if (charSequence.toString().contains(".")) {
                    // A second dot cuts the text just before the last dot. For "1.2."
                    // the last dot is at 3, giving "1.2".
                    if (charSequence.toString().indexOf(".") != charSequence.toString().lastIndexOf(".")) {
                        charSequence = charSequence.toString().substring(0, charSequence.toString().lastIndexOf("."));
                        amountInput.setText(charSequence);
                        amountInput.setSelection(charSequence.length());
                    }
                }
                // A leading zero may only be followed by a dot: "05" is cut back to "0", while
                // "0.5" is kept because charAt(1) is '.'.
                if (charSequence.toString().startsWith("0")
                        && charSequence.toString().trim().length() > 1) {
                    if (charSequence.toString().charAt(1) != '.') {
                        amountInput.setText(charSequence.subSequence(0, 1));
                        amountInput.setSelection(1);
                    }
                }
            }

            // The button is enabled for any non-empty text, even "." or an amount over the
            // balance; the finish click repeats those checks before anything is sent.
            @Override
            public void afterTextChanged(Editable editable) {
                if (!TextUtils.isEmpty(editable.toString())) {
                    deleteMoneyView.setVisibility(View.VISIBLE);
                    finishButton.setEnabled(true);
                    finishButton.setBackgroundResource(R.drawable.xaid_bg_button_blue_radius_8_solid_blue);
                } else {
                    deleteMoneyView.setVisibility(View.GONE);
                    finishButton.setEnabled(false);
                    finishButton.setBackgroundResource(R.drawable.xaid_bg_button_light_blue_radius_8_solid_blue);
                }
                String amountText = amountInput.getText().toString();
                double parseMoneyFl = Double.parseDouble(balance);
                // Empty input clears the error and shows the withdraw-all row again, hiding only
                // its link when the balance is zero, as onCreate2 does.
                if (TextUtils.isEmpty(amountText)) {
                    errorMsgView.setVisibility(View.GONE);
                    withoutAllLayout.setVisibility(View.VISIBLE);
                    if (parseMoneyFl == 0.0) {
                        withdrawAllView.setVisibility(View.GONE);
                    } else {
                        withdrawAllView.setVisibility(View.VISIBLE);
                    }
                } else if (!".".equals(amountText)) {
                    double amountFl = Double.parseDouble(amountText);
                    if (amountFl > parseMoneyFl) {
                        errorMsgView.setVisibility(View.VISIBLE);
                        withoutAllLayout.setVisibility(View.GONE);
                    } else {
                        errorMsgView.setVisibility(View.GONE);
                        withoutAllLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    @Override
    public void onPerfectClick(View v, boolean isFastDoubleClick) {

        int viewId = v.getId();
        // Clicks flagged isFastDoubleClick are ignored.
        if (isFastDoubleClick) {

            return;
        }

        if (viewId == R.id.fl_title_back) {

            finish();
        } else if (viewId == R.id.xaid_money_delete_tv) {

            amountInput.setText("");
        } else if (viewId == R.id.xaid_btn_finish) {

            // Checks run in order: empty text, then an amount of 0 or less (a lone "." counts as
            // 0), then more than the balance; each shows a toast and stops before any request is
            // made.
            String moneyText = amountInput.getText().toString();
            if (TextUtils.isEmpty(moneyText)) {
                ToastUtils.showText("金额需要大于0");
                return;
            }
            double amount = ".".equals(moneyText) ? 0 : Double.parseDouble(moneyText);
            if (amount <= 0) {
                ToastUtils.showText("金额需要大于0");
                return;
            }
            if (amount > Double.parseDouble(balance)) {
                ToastUtils.showText("余额不足");
                return;
            }
            // The path chosen here is read later by onVerifySuccess once the password checks out:
            // a known card, or binding a new one first.
            if ("true".equals(cardExist)) {
                withdrawType = "withdrawHasCard";
            } else {
                withdrawType = "addBindAndWithDraw";
            }
            requestWithdraw();
        } else if (viewId == R.id.xaid_ll_without_all) {

            // The balance text goes through the text watcher like typed input, so a balance with
            // more than two decimals is trimmed to two.
            amountInput.setText(balance);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        permissionHelper10.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Sends openId with operType "2" to queryBankList; a JSONException is only printed, so the
     * bank list then never loads, and a null AppConfig2.userInfo makes getOpenId throw.
     */
    public final void requestUserQuery() {
        JSONObject jsonObject = new JSONObject();
        userInfo9 = AppConfig2.userInfo;
        try {
            jsonObject.put("openId", userInfo9.getOpenId());
            jsonObject.put("operType", "2");
            presenter.queryBankList(this, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * If exist is "true" but no entry had isAble "1", showSelectedBank calls get(0) on an empty
     * list and throws.
     */
    @Override
    public void onBankListLoaded(BrideRaBankListEntity entity) {
        ableBanks.clear();
        unableBanks.clear();
        List<BrideRaBankListEntity.BankInfo> bankList = entity.getList();
        int bankCount = bankList.size();
        for (int i = 0; i < bankCount; i++) {
            BrideRaBankListEntity.BankInfo bankInfo = bankList.get(i);
            if ("1".equals(bankInfo.getIsAble())) {
                ableBanks.add(bankInfo);
            } else if ("2".equals(bankInfo.getIsAble())) {
                unableBanks.add(bankInfo);
            }
        }
        cardExist = entity.getExist();
        if ("true".equals(cardExist)) {
            bankCardLayout.setVisibility(View.VISIBLE);
            finishButton.setText("提现");
            showSelectedBank();
        } else {
            bankCardLayout.setVisibility(View.GONE);
            finishButton.setText("绑定储蓄卡提现");
        }
    }

    /**
     * Caches the name, encrypted card number and card type for onBankDetail, and shows the default
     * bank icon when the Base64 icon gives no bitmap.
     */
    public final void showSelectedBank() {
        final BrideRaBankListEntity.BankInfo bankInfo = ableBanks.get(selectedIndex);
        bankName = bankInfo.getBankName();
        bankCardNo = bankInfo.getEnBankCard();
        cardType = bankInfo.getCardType();
        Bitmap bitmap = BitmapUtils.fromBase64(bankInfo.getBankIcon());
        if (bitmap == null) {
            bankIcon.setImageResource(R.mipmap.xaid_default_bank);
        } else {
            bankIcon.setImageBitmap(bitmap);
        }
        bankCardMsgView.setText(bankInfo.getBankName() + "储蓄卡(" + bankInfo.getBankCardTail() + ")");
    }

    /**
     * Status "1" goes straight to submitWithdraw; "2" and "3" open the result screen with errCode
     * "1" or "2"; any other value opens it with only eventType set. In each of those cases this
     * screen finishes.
     */
    @Override
    public void showBankMessage(String msg) {
        if ("1".equals(msg)) {
            submitWithdraw();
        } else {
            Intent intent = new Intent(this, BrideRaPayResultActivity.class);
            intent.putExtra("eventType", "1");
            if ("2".equals(msg)) {
                intent.putExtra("errMsg", "绑卡受理中...");
                intent.putExtra("errCode", "1");
            } else if ("3".equals(msg)) {
                intent.putExtra("errMsg", "绑卡失败");
                intent.putExtra("errCode", "2");
            }
            startActivity(intent);
            finish();
        }
    }

    /**
     * true opens the withdrawal password dialog; false offers to set a password, and confirming
     * starts face verification with request code 22, leading to passwordDialog2 on success.
     */
    @Override
    public void setBankLoading(boolean verify) {
        if (verify) {
            showWithdrawDialog();
        } else {
            AlertDialogs.createPopupDialog(this, "您未设置安全密码，请先设置安全密码",
                    true, "去设置", "放弃", true, new AlertDialogs.ConfirmCancelListener() {
                        @Override
                        public void onConfirm() {
                            pendingRequestCode3 = 22;
                            startMeldaVikFace2();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
        }
    }

    /**
     * The dialog is built once, and its callback reads withdrawType, selectedIndex and the amount
     * field when it fires, so a reused dialog always acts on the current values.
     */
    public final void showWithdrawDialog() {
        if (withdrawPasswordDialog == null) {
            withdrawPasswordDialog = new LicenseLoginDialog(this, true, new LicenseLoginDialog.DialogCallback() {
                @Override
                public void onSetSuccess() {
                }

                @Override
                public void onVerifySuccess() {
                    if (withdrawType.equals("withdrawHasCard")) {
                        final BrideRaBankListEntity.BankInfo bankInfo = ableBanks.get(selectedIndex);
                        // Bind status "1" submits at once, "2" asks the server for the bind
                        // status, and any other value sends the card to the card-info screen to
                        // finish binding.
                        if ("1".equals(bankInfo.getBindStatus())) {
                            submitWithdraw();
                        } else if ("2".equals(bankInfo.getBindStatus())) {
                            requestBindCard(bankInfo);
                        } else {
                            BrideRaBankCardEntity cardEntity = new BrideRaBankCardEntity();
                            cardEntity.setCardNo(bankInfo.getEnBankCard());
                            cardEntity.setBankName(bankInfo.getBankName());
                            cardEntity.setBankNo(bankInfo.getBankNo());
                            cardEntity.setCardType(bankInfo.getCardType());
                            Intent intent = new Intent(BrideRaWithdrawActivity.this, BrideRaAddCardMsgActivity.class);
                            intent.putExtra("cardEntity", cardEntity);
                            intent.putExtra("isOnlyCashCard", true);
                            intent.putExtra("isNeedNs", false);
                            intent.putExtra("nsOperType", "2");
                            intent.putExtra("payType", "withdraw");
                            intent.putExtra("amount", amountInput.getText().toString());
                            startActivityForResult(intent, 19);
                            // Changed after launch so that a RESULT_OK for request 19 makes
                            // onActivityResult finish this screen, since "withdrawHasCard" is not
                            // one of the types it checks.
                            withdrawType = "bindAndWithdraw";
                        }
                    } else if (withdrawType.equals("addBindAndWithDraw")) {
                        String amount = amountInput.getText().toString();
                        Intent intent = new Intent(BrideRaWithdrawActivity.this, BrideRaBindCardActivity.class);
                        intent.putExtra("isOnlyCashCard", true);
                        intent.putExtra("isNeedNs", false);
                        intent.putExtra("nsOperType", "2");
                        intent.putExtra("payType", "withdraw");
                        intent.putExtra("amount", amount);
                        startActivityForResult(intent, 19);
                    }
                }

                // Every password error, whatever msg says, shows the locked popup, whose confirm
                // also starts face verification with code 21.
                @Override
                public void onError(String msg) {
                    showSecurityPasswordLocked();
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onForgotPassword() {
                    pendingRequestCode3 = 21;
                    startMeldaVikFace2();
                }
            }, false);
        }
        withdrawPasswordDialog.show();
    }

    /**
     * Sends openId, the encrypted number of the card at selectedIndex as bindMedium, and the
     * amount exactly as typed, e.g. "12.5", without reformatting.
     */
    public final void submitWithdraw() {
        JSONObject jsonObject = new JSONObject();
        userInfo9 = AppConfig2.userInfo;
        String amountText = amountInput.getText().toString();
        final BrideRaBankListEntity.BankInfo bankInfo = ableBanks.get(selectedIndex);
        String bankCardNo = bankInfo.getEnBankCard();
        try {
            jsonObject.put("openId", userInfo9.getOpenId());
            jsonObject.put("bindMedium", bankCardNo);
            jsonObject.put("amount", amountText);
            presenter.withdraw(this, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only request 19 with RESULT_OK on one of the two bind paths closes the screen; a cancelled
     * card screen leaves it open so the user can try again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 19 && resultCode == RESULT_OK) {
            if (withdrawType.equals("bindAndWithdraw") || withdrawType.equals("addBindAndWithDraw")) {
                finish();
            }
        }
    }

    /**
     * Sends only openId; its JSONException is printed and nothing else happens, leaving the user
     * on the form.
     */
    public final void requestWithdraw() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("openId", userInfo9.getOpenId());
            presenter.querySecurityCodeState(this, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Built with false and reused; only onSetSuccess acts, opening withdrawPasswordDialog so that
     * a newly set password moves straight on to verifying it.
     */
    public final void showPasswordDialog() {
        if (passwordDialog2 == null) {
            passwordDialog2 = new LicenseLoginDialog(this, false, new LicenseLoginDialog.DialogCallback() {
                @Override
                public void onSetSuccess() {
                    showWithdrawDialog();
                }

                @Override
                public void onVerifySuccess() {

                }

                @Override
                public void onError(String msg) {

                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onForgotPassword() {

                }
            }, false);
        }
        passwordDialog2.show();
    }

    /**
     * Shown for any password error; confirming starts face verification with code 21, and cancel
     * does nothing.
     */
    private void showSecurityPasswordLocked() {
        AlertDialogs.createPopupDialog(this, "安全密码已锁定，请3小时后再试", true, "忘记密码", "取消", false, new AlertDialogs.ConfirmCancelListener() {
            @Override
            public void onConfirm() {
                pendingRequestCode3 = 21;
                startMeldaVikFace2();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Sends openId, the encrypted card as bindMedium and its serialNo to queryBindStatus.
     */
    public final void requestBindCard(BrideRaBankListEntity.BankInfo bankInfo) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("openId", userInfo9.getOpenId());
            jsonObject.put("bindMedium", bankInfo.getEnBankCard());
            jsonObject.put("serialNo", bankInfo.getSerialNo());
            presenter.queryBindStatus(this, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSecurityCodeStateFailed(String code, String msg) {
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.showText(msg);
        } else {
            ToastUtils.showText("服务器接口异常");
        }
    }

    /**
     * retCode "0" and "4068" never toast; every code opens the result state screen with the card
     * fields cached by showSelectedBank, which stay null if no card row was shown, and then
     * finishes.
     */
    @Override
    public void onBankDetail(String retCode, String msg, String corpNo) {
        if (!"0".equals(retCode) && !"4068".equals(retCode)) {
            if (!TextUtils.isEmpty(msg)) {
                ToastUtils.showText(msg);
            }
        }
        Intent intent = new Intent(this, BrideRaPayResultStateActivity.class);
        intent.putExtra("eventType", "1");
        intent.putExtra("retCode", retCode);
        intent.putExtra("errorMsg", msg);
        intent.putExtra("corpSerno", corpNo);
        intent.putExtra("bankName", bankName);
        intent.putExtra("cardType", cardType);
        intent.putExtra("cardNo", bankCardNo);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBankError(String code, String msg) {
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.showText(msg);
        } else {
            ToastUtils.showText("服务器接口异常");
        }
    }

    @Override
    public void onWithdrawFailed(String code, String msg) {
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.showText(msg);
        } else {
            ToastUtils.showText("服务器接口异常");
        }
    }

    /**
     * pendingAction10 is set before the permission check so that onGranted, which may come later,
     * knows to start face verification.
     */
    public final void startMeldaVikFace2() {
        pendingAction10 = "startMeldaVikFace";
        checkCameraPermission();
        // needsPermission is false only once all permissions are held, so face verification
        // starts immediately only in that case. Otherwise it waits for onGranted.
        if (!needsPermission) {
            startFaceVerify();
        }
    }

    /**
     * Below API 23 permissions are granted at install, so nothing is requested; on newer versions
     * a request with code 124 leaves needsPermission unchanged until onGranted or onDenied.
     */
    public void checkCameraPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (permissionHelper10.hasAnyDenied(PERMISSIONS)) {
                permissionHelper10.requestPermissions(this, 124, PERMISSIONS, PERMISSION_RATIONALES);
            } else {
                needsPermission = false;
            }
        } else {
            needsPermission = false;
        }
    }

    /**
     * Passes pendingRequestCode3 through; success opens passwordDialog2 whether the code is 21 or
     * 22, and a failure does nothing, so the user stays on the form.
     */
    public final void startFaceVerify() {
        FaceVerifier.getInstance().startProcess(this, pendingRequestCode3, new FaceVerifier.FaceVerifyCallback() {
            @Override
            public void onSuccess() {
                showPasswordDialog();
            }

            @Override
            public void onFailure(String code, String message) {
            }
        }, false, "", "", true, true);
    }

    /**
     * Points the user to the settings dialog and keeps needsPermission true, so face verification
     * does not start.
     */
    @Override
    public void onDenied(int requestCode, String[] permissions, String[] deniedPermissions) {
        permissionHelper10.showSettingsDialog(this, requestCode, deniedPermissions);
        needsPermission = true;
        LogUtils2.log("权限", "showMissingPermissionDialog:" + requestCode);
    }

    /**
     * Starts face verification only when startMeldaVikFace2 marked it as waiting on this grant.
     */
    @Override
    public void onGranted(int requestCode) {
        needsPermission = false;
        if ("startMeldaVikFace".equals(pendingAction10)) {
            startFaceVerify();
        }
    }
}
