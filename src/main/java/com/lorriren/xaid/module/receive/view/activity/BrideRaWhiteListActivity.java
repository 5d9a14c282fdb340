/*
 * Runs two flows on one screen, chosen by the "pageName" extra: a white-list application and the
 * binding of a digital-currency wallet with an SMS code. It sends requests through the SignBridge
 * presenter and reacts to the DigitalIdOrderView callbacks it implements. onSceneCheck fills the
 * name, ID number and phone, and keeps the name and ID number for later request bodies. For the
 * wallet page, onSceneResult stores the values that submitAddWallet sends back, so the code must
 * be requested before committing. onSignStatusResult either submits a pay order or opens a result
 * page, and any page opened with request code 19 closes this screen and passes its result on.
 */
package com.lorriren.xaid.module.receive.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorriren.xaid.R;
import com.lorriren.xaid.common.XaidApplication;
import com.lorriren.xaid.common.mvp.BaseEwalletActivity;
import com.lorriren.xaid.module.receive.bean.BrideRaAgreementEntity;
import com.lorriren.xaid.module.receive.bean.BrideRaPayInfoEntity;

import org.json.JSONException;
import org.json.JSONObject;

import app.api.endpoints.ApiEndpoints;
import dialog.AlertDialogs;
import app.logging.ToastUtils;
import ui.countdown.SmsCodeCountDown;
import app.identity.auth.IdentityCache;
import app.bridera.wallet.SignBridge;
import app.identity.callback.DigitalIdOrderView;

public class BrideRaWhiteListActivity extends BaseEwalletActivity<DigitalIdOrderView, SignBridge> implements DigitalIdOrderView {
    public TextView titleText;
    public FrameLayout backLayout;
    public TextView nameText;
    public TextView certNoText;
    public TextView phoneText;
    public TextView promptText;
    public Button verifyCodeButton;
    public EditText verifyCodeEdit;
    public TextView agreementText;
    public TextView commitButton;
    public TextView cannotGetCodeText;

    public String pageName;
    public String payType;
    public String amount;
    /**
     * Set by onSceneCheck and sent by sendVerifyCode and submitApply; null until that callback has
     * run.
     */
    public String userName;
    public String certNo;
    /**
     * verifyInfo, walletToken, orderId and maskedWalletId are null until onSceneResult fills them
     * after a code request, and submitAddWallet sends all four.
     */
    public String verifyInfo;
    public String walletToken;
    public String orderId;
    public String maskedWalletId;
    /**
     * Recomputed only by updateCommitButton; a commit click does nothing while this is false.
     */
    public boolean commitEnabled;
    /**
     * True between the timer's start and finish callbacks; while set, setVerifyButtonState leaves
     * the code button alone so the countdown keeps it disabled.
     */
    public boolean countingDown;

    public LinearLayout phoneCodeLayout;
    public LinearLayout serviceAgreementLayout;

    /**
     * Created lazily on the first code request and reused for every resend; onDestroy cancels it.
     */
    public SmsCodeCountDown countDownTimer;
    /**
     * Read from the intent; the pcpay, payDesk and scanpay paths read and modify it, so it must be
     * supplied for those pay types.
     */
    public BrideRaPayInfoEntity payInfo;

    @Override
    public int getLayoutId() {
        return R.layout.xaid_activity_white_list_apply_layout;
    }

    @Override
    public SignBridge createPresenter() {
        return new SignBridge();
    }

    @Override
    public void initImmersiveBar() {
        setImmersiveConfig(true, R.id.xaid_status_view, R.color.xaidColorTransparent);
        super.initImmersiveBar();
        // Binds every view field used by onCreate2, registerListeners and the callbacks.
        this.backLayout = findViewById(R.id.fl_title_back);
        this.titleText = findViewById(R.id.toolbar_title);
        this.nameText = findViewById(R.id.xaid_tv_name);
        this.nameText = findViewById(R.id.xaid_tv_name);
        this.certNoText = findViewById(R.id.xaid_tv_cer_no);
        this.phoneText = findViewById(R.id.xaid_tv_phone);
        this.promptText = findViewById(R.id.xaid_tv_prompt);
        this.phoneCodeLayout = findViewById(R.id.xaid_ll_phone_code);
        this.verifyCodeButton = findViewById(R.id.xaid_tv_verify_code_btn);
        this.verifyCodeEdit = findViewById(R.id.xaid_et_verify_code);
        this.agreementText = findViewById(R.id.xaid_service_agreement);
        this.serviceAgreementLayout = findViewById(R.id.xaid_ll_service_agreement);
        this.cannotGetCodeText = findViewById(R.id.xaid_can_not_get_code_tv);
        this.commitButton = findViewById(R.id.xaid_btn_commit);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both launches of BrideRaPayResultStateActivity in this class use request code 19, so
        // their outcome is handed to this screen's caller and this screen closes.
        if (19 == requestCode) {
            setResult(resultCode, data);
            finish();
        }
    }

    @Override
    public void onCreate2(Bundle savedInstanceState) {
        pageName = getIntent().getStringExtra("pageName");
        payType = getIntent().getStringExtra("payType");
        amount = getIntent().getStringExtra("amount");
        payInfo = (BrideRaPayInfoEntity) getIntent().getSerializableExtra("payInfo");

        // The agreement row is hidden only when a cached agreement exists and its pay value is
        // "0"; a missing agreement or any other value shows it.
        BrideRaAgreementEntity agreementData = IdentityCache.getInstance(XaidApplication.getContext()).getAgreement();
        if (agreementData != null) {
            if ("0".equals(agreementData.getPay())) {
                serviceAgreementLayout.setVisibility(View.GONE);
            } else {
                serviceAgreementLayout.setVisibility(View.VISIBLE);
            }
        } else {
            serviceAgreementLayout.setVisibility(View.VISIBLE);
        }

        // With any other pageName the texts keep their layout values and a commit click matches
        // neither branch, so nothing is submitted.
        if ("applyOpenWhiteListPage".equals(pageName)) {
            titleText.setText("数字人民币白名单申请");
            phoneCodeLayout.setVisibility(View.GONE);
            promptText.setText("开立钱包绑定手机号");
            commitButton.setText("提交申请");
        } else if ("addDigitalWalletPage".equals(pageName)) {
            titleText.setText("添加数字人民币钱包");
            phoneCodeLayout.setVisibility(View.VISIBLE);
            promptText.setText("开立数字人民币钱包绑定手机号");
            commitButton.setText("同意协议并开通");
        }
        queryWhiteListStatus();
    }

    public final void queryWhiteListStatus() {
        JSONObject extraBody = new JSONObject();
        try {
            // On JSONException the stack trace is only printed and the request is still sent,
            // without the failed field.
            extraBody.put("openId", userInfo.getOpenId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        presenter.queryCertInfo(this, extraBody);
    }

    @Override
    public void onDestroy() {
        // The timer is cancelled before super.onDestroy so it stops updating the button of an
        // activity that is being destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void registerListeners() {
        backLayout.setOnClickListener(this);
        commitButton.setOnClickListener(this);
        verifyCodeButton.setOnClickListener(this);
        agreementText.setOnClickListener(this);
        cannotGetCodeText.setOnClickListener(this);

        // Re-evaluates the commit state after every edit of the code field, so typing the sixth
        // character enables the button on the wallet page.
        verifyCodeEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateCommitButton();
            }
        });

        verifyCodeEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateCommitButton();
            }
        });
    }

    @Override
    public void onPerfectClick(View view, boolean isFastClick) {
        int id = view.getId();

        // Fast repeated clicks are dropped for every view, the back area included.
        if (isFastClick) {
            return;
        }

        if (id == R.id.fl_title_back) {
            finish();
        } else if (id == R.id.xaid_btn_commit) {
            // The submit methods check the phone again themselves, because commitEnabled may be
            // set by a rule that differs from theirs.
            if (commitEnabled) {
                if ("applyOpenWhiteListPage".equals(pageName)) {
                    submitApply();
                } else if ("addDigitalWalletPage".equals(pageName)){
                    submitAddWallet();
                }
            }
        } else if (id == R.id.xaid_service_agreement) {
            Intent intent = new Intent(this, BrideRaWebviewActivity.class);
            intent.putExtra("webviewUrl", ApiEndpoints.freePasswordProtocolH5);
            intent.putExtra("webviewTitle", "数字人民币免密协议");
            intent.putExtra("isShowTopBar", true);
            startActivity(intent);
        } else if (id == R.id.xaid_can_not_get_code_tv) {
            String message = "1、请确认该银行预留手机号是否为当前使用手机号\n" +
                    "2、请查看短信是否被安全软件拦截，若是双卡双待手机请检查副卡短信情况\n" +
                    "3、由于运营商网络原因可能存在短信延迟，请耐心等待或稍后再试\n" +
                    "4、若银行预留手机号已停用，请联系银行客服处理\n" +
                    "5、若您最近操作过携号转网，请等待1-2天后再试";
            // Both listener callbacks are empty, so closing the dialog has no effect beyond
            // dismissing it.
            AlertDialogs.createPopupDialog(this, message, false, "我知道了", "", true, new AlertDialogs.ConfirmCancelListener() {
                @Override
                public void onConfirm() {

                }

                @Override
                public void onCancel() {

                }
            });
        } else if (id == R.id.xaid_tv_verify_code_btn) {
            sendVerifyCode();
        }
    }

    /**
     * Both pages need a name, an ID number and a phone of exactly 11 characters; the wallet page
     * also needs a trimmed code of exactly 6 characters. For example, code "12345" leaves the
     * button disabled, and "123456" enables it. The lengths count characters, not digits.
     */
    public final void updateCommitButton() {
        if (pageName.equals("applyOpenWhiteListPage")) {
            String phone = phoneText.getText().toString();
            if (!TextUtils.isEmpty(nameText.getText()) &&
                    !TextUtils.isEmpty(certNoText.getText()) &&
                    !TextUtils.isEmpty(phone) &&
                    phone.length() == 11) {
                commitEnabled = true;
                commitButton.setBackgroundResource(R.drawable.xaid_bg_button_blue_radius_8_solid_blue);
            } else {
                commitEnabled = false;
                commitButton.setBackgroundResource(R.drawable.xaid_bg_button_light_blue_radius_8_solid_blue);
            }
        } else if ("addDigitalWalletPage".equals(pageName)) {
            String phone = phoneText.getText().toString();
            String verifyCode = verifyCodeEdit.getText().toString().trim();
            if (!TextUtils.isEmpty(nameText.getText()) &&
                    !TextUtils.isEmpty(certNoText.getText()) &&
                    !TextUtils.isEmpty(phone) &&
                    phone.length() == 11 &&
                    !TextUtils.isEmpty(verifyCode) &&
                    verifyCode.length() == 6) {
                commitEnabled = true;
                commitButton.setBackgroundResource(R.drawable.xaid_bg_button_blue_radius_8_solid_blue);
            } else {
                commitEnabled = false;
                commitButton.setBackgroundResource(R.drawable.xaid_bg_button_light_blue_radius_8_solid_blue);
            }
        }
    }

    public final void sendVerifyCode() {
        JSONObject extraBody = new JSONObject();
        String phoneNo = phoneText.getText().toString().trim();
        // Rejects an empty phone or one shorter than 11 characters, so a 12-character phone passes
        // here even though updateCommitButton would not enable commit for it.
        if (TextUtils.isEmpty(phoneNo) || phoneNo.length() < 11) {
            ToastUtils.showText("请输入正确的手机号");
            return;
        }
        try {
            extraBody.put("openId", userInfo.getOpenId());
            extraBody.put("userName", userName);
            extraBody.put("certNo", certNo);
            extraBody.put("mobileNo", phoneNo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        presenter.queryWalletVerify(this, extraBody);
    }

    /**
     * The second argument is a color resource id. While countingDown is true the call is ignored,
     * which is why onCountFinish clears the flag before it re-enables the button.
     */
    public final void setVerifyButtonState(boolean clickable, int blue) {
        if (!countingDown) {
            verifyCodeButton.setClickable(clickable);
            verifyCodeButton.setEnabled(clickable);
            verifyCodeButton.setTextColor(getResources().getColor(blue));
        }
    }

    @Override
    public void onSceneResult(String verifyInfo, String walletToken, String orderId, String maskedWalletId) {
        this.verifyInfo = verifyInfo;
        this.walletToken = walletToken;
        this.orderId = orderId;
        this.maskedWalletId = maskedWalletId;
        startCountdown();
    }

    public final void startCountdown() {
        // On a first send or a resend after the timer has finished, countingDown is false, so this
        // disabling call takes effect.
        setVerifyButtonState(false, R.color.xaidColorAccent);
        // The listener is attached only when the timer is created; later sends reuse the same
        // timer and listener.
        if (countDownTimer == null) {
            // Counts down 60 000 ms in 1 000 ms steps and is bound to the code button.
            countDownTimer = new SmsCodeCountDown(this, 60 * 1000, 1000, verifyCodeButton);
            countDownTimer.setOnCountTimeListener(new SmsCodeCountDown.OnCountTimeListener() {
                @Override
                public void onCountStart() {
                    countingDown = true;
                }

                @Override
                public void onCountFinish() {
                    countingDown = false;
                    setVerifyButtonState(true, R.color.xaid_color_2372ff);
                    verifyCodeButton.setText("重发验证码");
                }
            });
        }
        countDownTimer.setInputMode("number_only");
        countDownTimer.startCountDown();
        countDownTimer.onTick(60 * 1000);
    }

    /**
     * The identityId is kept as certNo for request bodies; the displayed values are then checked
     * for commit.
     */
    @Override
    public void onSceneCheck(String identityId, String phone, String name) {
        userName = name;
        certNo = identityId;
        nameText.setText(name);
        certNoText.setText(identityId);
        phoneText.setText(phone);
        updateCommitButton();
    }

    @Override
    public void onSceneCancel(String code, String msg) {
        // Keeps the screen open so the user can retry, unlike onSceneUpdate and onPayOrderFailed,
        // which close it.
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.showText(msg);
        } else {
            ToastUtils.showText("服务器接口异常");
        }
    }

    @Override
    public void onSceneUpdate(String code, String msg) {
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.showText(msg);
        } else {
            ToastUtils.showText("服务器接口异常");
        }
        finish();
    }

    /**
     * The result page is started before this screen finishes, so going back from it does not
     * return here.
     */
    @Override
    public void dismissScene() {
        Intent intent = new Intent(this, BrideRaWhiteListResultActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onPayOrderFailed(String code, String msg) {
        if (!TextUtils.isEmpty(code)) {
            ToastUtils.showText(code);
        } else {
            ToastUtils.showText("服务器接口异常");
        }
        finish();
    }

    /**
     * Only pcpay, payDesk and scanpay submit a pay order; any other payType, null included, opens
     * the result page with event type "4".
     */
    @Override
    public void onSignStatusResult(String retCode, String errorMsg, String cardId, String signNo) {
        //支付
        if ("pcpay".equals(payType) || "payDesk".equals(payType) || "scanpay".equals(payType)) {
            JSONObject extraBody = new JSONObject();
            try {
                extraBody.put("merId", payInfo.getDecpMerId());
                extraBody.put("goodsId", payInfo.getGoodsId());
                extraBody.put("goodsNum", payInfo.getGoodsNum());
                extraBody.put("goodsName", payInfo.getGoodsName());
                extraBody.put("amount", amount);
                extraBody.put("openId", userInfo.getOpenId());
                extraBody.put("partnerOrderId", payInfo.getPartnerOrderId());
                // chanelType is "3" for pcpay and "4" for scanpay, which also sends the partner
                // app id; the remaining case, payDesk, gets "2".
                if ("pcpay".equals(payType)) {
                    extraBody.put("chanelType", "3");
                } else if ("scanpay".equals(payType)) {
                    extraBody.put("chanelType", "4");
                    extraBody.put("appId", payInfo.getPartnerAppId());
                } else {
                    extraBody.put("chanelType", "2");
                }
                // The submit call sits inside the try, so a JSONException means no order is
                // submitted at all.
                presenter.submitPayOrder(this, extraBody);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Intent intent = new Intent(this, BrideRaPayResultStateActivity.class);
            intent.putExtra("eventType", "4");
            intent.putExtra("retCode", retCode);
            intent.putExtra("errorMsg", errorMsg);
            intent.putExtra("cardId", cardId);
            intent.putExtra("signNo", signNo);
            startActivityForResult(intent, 19);
        }
    }

    /**
     * The local amount and orderId shadow the fields of the same name, so this method leaves those
     * fields unchanged.
     */
    @Override
    public void onSceneJsonResult(String retCode, String errorMsg, JSONObject jsonObject) {
        // optString returns "" for a missing key, so on success goodsName, amount, orderId and
        // partnerOrderId are overwritten even when absent. merName is only replaced when it is
        // non-empty.
        String merName = jsonObject.optString("merName");
        String goodsName = jsonObject.optString("goodsName");
        String amount = jsonObject.optString("amount");
        String orderId = jsonObject.optString("orderId");
        String partnerOrderId = jsonObject.optString("partnerOrderId");

        if ("0".equals(retCode)) {
            ToastUtils.showText("付款成功");
            if (!TextUtils.isEmpty(merName)) {
                payInfo.setMerName(merName);
            }
            payInfo.setGoodsName(goodsName);
            payInfo.setAmount(amount);
            payInfo.setOrderId(orderId);
            payInfo.setPartnerOrderId(partnerOrderId);
        } else if (!TextUtils.isEmpty(errorMsg)) {
            ToastUtils.showText(errorMsg);
        } else {
            ToastUtils.showText("服务器接口异常");
        }
        //跳转支付结果页面
        Intent intent = new Intent(this, BrideRaPayResultStateActivity.class);
        intent.putExtra("eventType", "5");
        intent.putExtra("retCode", retCode);
        intent.putExtra("errorMsg", errorMsg);
        intent.putExtra("cardType", "3");
        intent.putExtra("payInfo", payInfo);
        intent.putExtra("payType", payType);
        startActivityForResult(intent, 19);
    }

    /**
     * Commit already required a 6-character code; here only emptiness is checked before the stored
     * wallet values are sent.
     */
    public final void submitAddWallet() {
        JSONObject extraBody = new JSONObject();
        String phoneNo = phoneText.getText().toString().trim();
        String verifyCode = verifyCodeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phoneNo) || phoneNo.length() < 11) {
            ToastUtils.showText("请输入正确的手机号");
            return;
        }
        if (TextUtils.isEmpty(verifyCode)) {
            ToastUtils.showText("请输入验证码");
            return;
        }

        try {
            extraBody.put("openId", userInfo.getOpenId());
            // If no code was requested first, these four values are still null, and org.json's put
            // with a null value leaves the key out of the body.
            extraBody.put("walletToken", walletToken);
            extraBody.put("mobileNo", phoneNo);
            extraBody.put("verifyInfo", verifyInfo);
            extraBody.put("authCode", verifyCode);
            extraBody.put("orderId", orderId);
            extraBody.put("maskedWalletId", maskedWalletId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        presenter.querySignStatus(this, extraBody);
    }

    /**
     * Sends the name and ID number kept by onSceneCheck, with the fixed values "1" for
     * userCertType and terminalType and an empty exportStatus.
     */
    public final void submitApply() {
        JSONObject extraBody = new JSONObject();
        String phoneNo = phoneText.getText().toString().trim();
        if (TextUtils.isEmpty(phoneNo) || phoneNo.length() < 11) {
            ToastUtils.showText("请输入正确的手机号");
            return;
        }

        try {
            extraBody.put("userName", userName);
            extraBody.put("userCertType", "1");
            extraBody.put("userCertNo", certNo);
            extraBody.put("userPhone", phoneNo);
            extraBody.put("terminalType", "1");
            extraBody.put("exportStatus", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        presenter.startSign(this, extraBody);
    }

}
