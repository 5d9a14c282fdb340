/*
 * Collects the reserved phone number, SMS code and, for credit cards, expiry and security code for
 * a bank card passed in by intent. It then drives one of two binding flows through the presenter
 * and, once a card is bound, a recharge, withdrawal or payment. The needNs flag read in onCreate2
 * picks the flow. Without it, a send request yields serialNo and smsSendNo, which the verify
 * request later sends back. With it, submitSafeCode sends the card details, and the umsMsgNo
 * stored by onBindCardCodeSent goes into submitBindCard, after which onCardSigned picks the next
 * step from payType. Result pages started with request code 19 hand their result back through
 * onActivityResult, which passes it to this screen's caller and closes it.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorriren.xaid.R;
import com.lorriren.xaid.common.XaidApplication;
import com.lorriren.xaid.common.mvp.BaseEwalletActivity;
import com.lorriren.xaid.module.receive.bean.BrideRaAgreementEntity;
import com.lorriren.xaid.module.receive.bean.BrideRaBankCardEntity;
import com.lorriren.xaid.module.receive.bean.BrideRaPayInfoEntity;
import com.lorriren.xaid.module.receive.bean.BrideRaReceiveUserInfoEntity;
import com.lorriren.xaid.module.receive.bean.BrideRaWalletSendCodeEntity;
import com.lorriren.xaid.module.receive.view.dialog.DateTimeWheelDialog;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import app.api.endpoints.ApiEndpoints;
import app.api.endpoints.AppConfig2;
import dialog.AlertDialogs;
import app.logging.ToastUtils;
import app.core.lib.common.date.DateFormatter;
import ui.countdown.SmsCodeCountDown;
import app.identity.auth.IdentityCache;
import sdk.core.base.wallet.mvp.presenter.DigitalIdWalletPresenter;
import app.identity.callback.DigitalIdWalletCodeView;

/**
 * 银行账户信息确认页面：请求验证码，提交绑卡，请求扣款
 */
public class BrideRaAddCardMsgActivity extends BaseEwalletActivity<DigitalIdWalletCodeView, DigitalIdWalletPresenter> implements DigitalIdWalletCodeView {
    public FrameLayout titleBackLayout;
    public TextView titleText;
    public TextView bankCardNameText;//银行卡名称
    public EditText phoneEdit;//输入手机号
    public EditText verifyCodeEdit;//输入验证码
    public Button verifyCodeButton;//获取验证码按钮
    public RelativeLayout bankTypeLayout;//银行卡类型选择
    public TextView cannotGetCodeText;//无法获取验证码
    public RelativeLayout noFindBankTypeLayout;//没找到银行卡类型
    public RelativeLayout limitDateLayout;//信用卡有效期布局
    public TextView limitDateText;//信用卡有效期
    public RelativeLayout safeCodeLayout;//信用卡安全码布局
    public EditText safeCodeEdit;//信用卡安全码
    public LinearLayout agreementLayout;//服务协议布局容器
    public TextView serviceAgreementText;//服务协议
    public TextView bindCardButton;//绑定银行卡按钮
    public TextView creditCardText;//切换信用卡
    public TextView cashCardText;//切换储蓄卡

    /**
     * Mirrors the phoneEdit text after every edit so updateBindButtonState can check it; the
     * request methods read phoneEdit directly instead of this field.
     */
    public String phone;//手机号
    /**
     * Kept in step with verifyCodeEdit by its watcher; only updateBindButtonState reads it.
     */
    public String verifyCode;//验证码
    /**
     * Set and cleared by the countdown listener; while it is true, setButtonState changes nothing.
     */
    public boolean countingDown;//是否正在计时中
    /**
     * Read once from the intent; it decides which presenter calls onVerifyCodeClick,
     * requestSmsCode and submitBindCard make.
     */
    public boolean needNs;//是否需要走ns绑卡流程
    /**
     * Only onCardSigned consults it, and only when payType is trafficPay.
     */
    public boolean needCharge;//绑卡后是否直接进入钱包页面
    /**
     * Taken from the intent and only forwarded to the bind result page, and only when non-empty.
     */
    public String cardId;
    /**
     * Read from the intent and sent unchanged in the recharge, withdrawal and payment requests.
     */
    public String amount;//金额
    public boolean onlyCashCard;//只支持添加储蓄卡
    /**
     * The empty default is replaced in onCreate2 by the intent extra, which is null when the extra
     * is absent; every comparison calls equals on a literal, so a null value simply matches no
     * branch.
     */
    public String payType = "";//区分绑卡类型

    public SmsCodeCountDown countDownTimer;//计时器
    public DateTimeWheelDialog limitDateDialog;//年月选择框
    public BrideRaReceiveUserInfoEntity receiveUserInfo;
    public BrideRaPayInfoEntity payInfo;
    public BrideRaBankCardEntity bankCard;
    /**
     * Copied from the user info in onCreate2 and put into most requests this screen sends.
     */
    public String openId;
    /**
     * Null until onWalletCodeSent stores it; onPerfectClick uses its emptiness to choose between a
     * first send and later code requests, and the non-NS verify sends it as corpSerno.
     */
    public String serialNo;
    public String smsSendNo;//绑卡短信id
    public String umsMsgNo;//ns绑卡短信id
    /**
     * The default is overwritten in onCreate2 by the intent extra; the value "3" hides the bank
     * type row and adds partnerFlag "1" to the NS requests.
     */
    public String nsOperType = "1";
    /**
     * Stored by onCardSigned, sent with requestPay and passed to the bind result page when
     * non-empty.
     */
    public String signNo;//签约编号
    public String cardType;//1-储蓄卡 2-信用卡

    @Override
    public void initImmersiveBar() {
        // Besides the status bar setup, this looks up every view the screen uses, so the other
        // methods depend on these fields being assigned here. The bind button starts disabled
        // until updateBindButtonState sees a full phone and code. The expiry text starts as the
        // placeholder that the submit methods treat as empty.
        setImmersiveConfig(true, R.id.xaid_status_view, R.color.xaidColorTransparent);
        super.initImmersiveBar();
        titleBackLayout = findViewById(R.id.fl_title_back);
        titleText = findViewById(R.id.toolbar_title);
        bankCardNameText = findViewById(R.id.xaid_tv_bank_card_name);
        phoneEdit = findViewById(R.id.xaid_et_phone);
        verifyCodeEdit = findViewById(R.id.xaid_et_verify_code);
        verifyCodeButton = findViewById(R.id.xaid_tv_verify_code_btn);
        bindCardButton = findViewById(R.id.xaid_btn_bind_card);
        limitDateLayout = findViewById(R.id.xaid_rl_limit_date_label);
        limitDateText = findViewById(R.id.xaid_et_limit_date);
        safeCodeLayout = findViewById(R.id.xaid_rl_safe_code);
        safeCodeEdit = findViewById(R.id.xaid_et_safe_code);
        serviceAgreementText = findViewById(R.id.xaid_service_agreement);
        bankTypeLayout = findViewById(R.id.xaid_rl_bank_type);
        cannotGetCodeText = findViewById(R.id.xaid_can_not_get_code_tv);
        noFindBankTypeLayout = findViewById(R.id.xaid_rl_no_find_bank_type);
        creditCardText = findViewById(R.id.xaid_credit_card_tv);
        cashCardText = findViewById(R.id.xaid_cash_card_tv);
        agreementLayout = findViewById(R.id.xaid_ll_service_agreement);

        bindCardButton.setBackgroundResource(R.drawable.xaid_bg_button_light_blue_radius_8_solid_blue);
        bindCardButton.setEnabled(false);
        limitDateText.setText("月份/年份");
    }

    @Override
    public DigitalIdWalletPresenter createPresenter() {
        return new DigitalIdWalletPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.xaid_activity_add_card_user_msg_layout;
    }

    @Override
    public void bindListeners() {
        // Registers this activity as click listener for eight views, and the two watchers copy
        // phone and code into fields so each edit re-evaluates the bind button.
        titleBackLayout.setOnClickListener(this);
        verifyCodeButton.setOnClickListener(this);
        bindCardButton.setOnClickListener(this);
        serviceAgreementText.setOnClickListener(this);
        cannotGetCodeText.setOnClickListener(this);
        limitDateLayout.setOnClickListener(this);
        creditCardText.setOnClickListener(this);
        cashCardText.setOnClickListener(this);
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                phone = editable.toString();
                updateBindButtonState();
            }
        });

        verifyCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                verifyCode = editable.toString();
                updateBindButtonState();
            }
        });
    }

    @Override
    public void onCreate2(Bundle bundle) {
        // Reads all launch state: user info from AppConfig2, pay info and agreement from
        // IdentityCache, and the card plus flags from the intent. bankCard is dereferenced below
        // without a null check, so the launching intent must carry a "cardEntity" extra.
        receiveUserInfo = AppConfig2.userInfo;
        openId = receiveUserInfo.getOpenId();
        payInfo = IdentityCache.getInstance(XaidApplication.getContext()).getPayInfo();
        bankCard = (BrideRaBankCardEntity) getIntent().getSerializableExtra("cardEntity");
        onlyCashCard = getIntent().getBooleanExtra("isOnlyCashCard", false);
        needNs = getIntent().getBooleanExtra("isNeedNs", false);
        needCharge = getIntent().getBooleanExtra("isNeedCharge", false);
        nsOperType = getIntent().getStringExtra("nsOperType");
        payType = getIntent().getStringExtra("payType");
        amount = getIntent().getStringExtra("amount");
        cardId = getIntent().getStringExtra("cardId");

        BrideRaAgreementEntity agreementInfo = IdentityCache.getInstance(XaidApplication.getContext()).getAgreement();
        // The agreement row is hidden only when the agreement reports pay as "0"; a missing
        // agreement or any other value shows it.
        if (agreementInfo != null) {
            if ("0".equals(agreementInfo.getPay())) {
                agreementLayout.setVisibility(View.GONE);
            } else {
                agreementLayout.setVisibility(View.VISIBLE);
            }
        } else {
            //协议信息为空，默认显示协议
            agreementLayout.setVisibility(View.VISIBLE);
        }


        if (needNs) {
            titleText.setText(getString(R.string.xaid_input_bank_card_msg_nspay));
        } else {
            titleText.setText(getString(R.string.xaid_input_bank_card_msg));
        }
        String cardTypeTwo = null;
        // A known card type fixes the form: "0" or "1" is labelled as a debit card and hides
        // expiry and security code, while "2" is a credit card and shows them. Any other non-empty
        // value changes neither row and leaves only the bank name as the label. In every case
        // noFindBankTypeLayout is hidden.
        if (!TextUtils.isEmpty(bankCard.getCardType())) {
            cardType = bankCard.getCardType();
            if ("1".equals(cardType) || "0".equals(cardType)) {
                limitDateLayout.setVisibility(View.GONE);
                safeCodeLayout.setVisibility(View.GONE);
                cardTypeTwo = "储蓄卡";
            } else if ("2".equals(cardType)) {
                limitDateLayout.setVisibility(View.VISIBLE);
                safeCodeLayout.setVisibility(View.VISIBLE);
                cardTypeTwo = "信用卡";
            }
            noFindBankTypeLayout.setVisibility(View.GONE);
        } else {
            // Without a card type the request defaults to debit ("1"). When only debit cards are
            // allowed, the extra rows and even the card name are hidden. Otherwise
            // noFindBankTypeLayout is shown and switchCardType(0) hides expiry and security code
            // again, so they only reappear when the user taps the credit option.
            cardType = "1";
            if (onlyCashCard) {
                limitDateLayout.setVisibility(View.GONE);
                safeCodeLayout.setVisibility(View.GONE);
                noFindBankTypeLayout.setVisibility(View.GONE);
                bankCardNameText.setVisibility(View.GONE);
            } else {
                limitDateLayout.setVisibility(View.VISIBLE);
                safeCodeLayout.setVisibility(View.VISIBLE);
                noFindBankTypeLayout.setVisibility(View.VISIBLE);
                switchCardType(0);
            }
            bankTypeLayout.setVisibility(View.GONE);
        }

        // Hides the bank type row for nsOperType "3", whichever card branch ran above.
        if ("3".equals(nsOperType)) {
            bankTypeLayout.setVisibility(View.GONE);
        }

        // For type "2" the label is the bank name followed by the credit card word; for an unknown
        // type it is the bank name alone.
        if (TextUtils.isEmpty(cardTypeTwo)) {
            bankCardNameText.setText(bankCard.getBankName());
        } else {
            bankCardNameText.setText(bankCard.getBankName() + cardTypeTwo);
        }
    }

    @Override
    public void onPerfectClick(View view, boolean isFast) {
        final int id = view.getId();
        // When isFast is true the click is dropped before any dispatch.
        if (isFast) {
            return;
        }
        if (id == R.id.fl_title_back) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (id == R.id.xaid_tv_verify_code_btn) {
            // This check only rejects an empty phone or one shorter than 11 characters;
            // updateBindButtonState separately requires exactly 11 before binding is enabled.
            String bPhone = phoneEdit.getText().toString();
            if (TextUtils.isEmpty(bPhone)) {
                ToastUtils.showText("请输入手机号");
                return;
            }
            if (bPhone.length() < 11) {
                ToastUtils.showText("请输入正确的手机号");
                return;
            }

            // serialNo stays empty until onWalletCodeSent stores it, so in the non-NS flow the
            // first tap sends a new code through sendVerifyCode and later taps call requestSmsCode
            // with the stored serial number. In the NS flow both branches end in submitSafeCode,
            // because each checks needNs itself.
            if (TextUtils.isEmpty(serialNo)) {
                onVerifyCodeClick();
            } else {
                requestSmsCode();
            }

        } else if (id == R.id.xaid_btn_bind_card) {
            submitBindCard();
        } else if (id == R.id.xaid_service_agreement) {
            // Opens the service agreement in the in-app web view on top of this screen, which
            // stays open beneath it.
            Intent webviewIntent = new Intent(this, BrideRaWebviewActivity.class);
            webviewIntent.putExtra("isShowTopBar", true);
            webviewIntent.putExtra("webviewUrl", ApiEndpoints.payProtocolH5);
            webviewIntent.putExtra("webviewTitle", "服务协议");
            webviewIntent.putExtra("isShowLoadingProgress", true);
            startActivity(webviewIntent);
        } else if (id == R.id.xaid_can_not_get_code_tv) {
            // Informational popup with a single confirm label; both listener methods are empty, so
            // closing it changes no state.
            AlertDialogs.createPopupDialog(this,
                    "1、请确认该银行预留手机号是否为当前使用手机号\n" +
                            "2、请查看短信是否被安全软件拦截，若是双卡双待手机请检查副卡短信情况\n" +
                            "3、由于运营商网络原因可能存在短信延迟，请耐心等待或稍后再试\n" +
                            "4、若银行预留手机号已停用，请联系银行客服处理\n" +
                            "5、若您最近操作过携号转网，请等待1-2天后再试",
                    false, "我知道了", "", true, new AlertDialogs.ConfirmCancelListener() {
                        @Override
                        public void onConfirm() {

                        }

                        @Override
                        public void onCancel() {

                        }
                    });
        } else if (id == R.id.xaid_rl_limit_date_label) {
            // The dialog is built on first use and reused afterwards, so it keeps the last chosen
            // date between openings.
            if (null == limitDateDialog) {
                limitDateDialog = createLimitDateDialog("请选择有效期");
            }
            limitDateDialog.show();
        } else if (id == R.id.xaid_credit_card_tv) {
            switchCardType(1);
        } else if (id == R.id.xaid_cash_card_tv) {
            switchCardType(0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result from a page started with request code 19 (the pay result and bind result
        // pages) is passed straight to this screen's caller and the screen closes; other request
        // codes are ignored.
        if (requestCode == 19) {
            setResult(resultCode, data);
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AppConfig2.autoFinish = false;
    }

    @Override
    public void onDestroy() {
        // The timer is null if no code was ever requested; otherwise the running countdown is
        // cancelled before the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * 发送绑卡短信验证
     */
    public final void sendVerifyCode() {
        // Reads the phone untrimmed and always sends operType "1" with the current cardType, so a
        // type chosen through switchCardType before the tap is what the server receives.
        String phone = phoneEdit.getText().toString();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("openId", openId);
            jsonObject.put("bindMedium", bankCard.getCardNo());
            jsonObject.put("reservePhone", phone);
            jsonObject.put("operType", "1");
            jsonObject.put("cardType", cardType);
            jsonObject.put("bankName", bankCard.getBankName());
            jsonObject.put("bankNo", bankCard.getBankNo());
            presenter.sendBindSms(this, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final void resendVerifyCode() {
        // Re-requests the bind SMS by serial number and card number only; onWalletCodeStatus calls
        // it, and if serialNo is still null the key is left out of the request.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("openId", openId);
            jsonObject.put("bindMedium", bankCard.getCardNo());
            jsonObject.put("serialNo", serialNo);
            presenter.resendBindSms(this, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 请求验证码
     */
    public final void requestSmsCode() {
        // NS mode passes the untrimmed phone to submitSafeCode, unlike onVerifyCodeClick, which
        // trims it; the other mode sends only the serial number from the first send as corpSerno.
        if (needNs) {
            String phoneText = phoneEdit.getText().toString();
            submitSafeCode(phoneText);
        } else {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("corpSerno", serialNo);
                presenter.requestSmsCode(this, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 提交绑卡
     */
    public final void submitBindCard() {
        if (needNs) {
            // NS binding: credit cards must have a security code and an expiry other than the
            // placeholder before anything is sent.
            String phone = phoneEdit.getText().toString().trim();
            String verifyCode = verifyCodeEdit.getText().toString().trim();
            String limitDateStr = limitDateText.getText().toString().trim();
            if ("月份/年份".equals(limitDateStr)) {
                limitDateStr = "";
            }
            String safeCode = safeCodeEdit.getText().toString().trim();
            if ("2".equals(cardType)) {
                if (TextUtils.isEmpty(safeCode)) {
                    ToastUtils.showText("安全码不能为空");
                    return;
                }
                if (TextUtils.isEmpty(limitDateStr)) {
                    ToastUtils.showText("有效期不能为空");
                    return;
                }
            }
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("umsVerifyCode", verifyCode);
                // umsMsgNo stays null until onBindCardCodeSent stores it, and JSONObject.put with
                // a null value removes the key, so it is then left out of the request.
                jsonObject.put("umsMsgNo", umsMsgNo);
                jsonObject.put("operType", nsOperType);
                jsonObject.put("cardNo", bankCard.getCardNo());
                jsonObject.put("reservePhone", phone);
                jsonObject.put("cardType", cardType);
                if ("3".equals(nsOperType)) {
                    jsonObject.put("partnerFlag", "1");
                }
                jsonObject.put("bankName", bankCard.getBankName());
                jsonObject.put("bankNo", bankCard.getBankNo());
                if (!TextUtils.isEmpty(limitDateStr)) {
                    // The expiry text is month/year, as the date dialog writes it, and is sent
                    // year first: "05/2030" becomes "203005". Text that does not split into
                    // exactly two parts aborts the submit with a toast.
                    String[] strings = limitDateStr.split("/");
                    if (strings.length != 2) {
                        ToastUtils.showText("请输入正确的有效期");
                        return;
                    }
                    jsonObject.put("expired", strings[1] + strings[0]);
                }
                // cvn2 is sent for every card type; for a debit card it is whatever the hidden
                // security code field holds.
                jsonObject.put("cvn2", safeCodeEdit.getText().toString().trim());
                jsonObject.put("openId", openId);
                presenter.submitBindCard(this, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            String phone = phoneEdit.getText().toString();
            // Non-NS binding verifies the typed code against the serial number and send id from
            // onWalletCodeSent; operType is put as the number 1 here rather than a string.
            String verifyCode = verifyCodeEdit.getText().toString().trim();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("corpSerno", serialNo);
                // smsSendNo is null until onWalletCodeSent or onWalletCodeResent stores it; a
                // null value leaves the key out.
                jsonObject.put("smsSendNo", smsSendNo);
                jsonObject.put("smsScode", verifyCode);
                jsonObject.put("phoneNo", phone);
                jsonObject.put("openId", openId);
                jsonObject.put("operType", 1);
                presenter.verifySmsCode(this, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 发送验证码
     */
    public final void onVerifyCodeClick() {
        if (needNs) {
            // The phone is trimmed here before submitSafeCode, which does no phone check of its
            // own.
            String bPhone = phoneEdit.getText().toString().trim();
            submitSafeCode(bPhone);
        } else {
            sendVerifyCode();
        }
    }

    /**
     * 提交安全码 与requestSmsCode方法结合调用
     *
     * @param bPhone 手机号
     */
    public final void submitSafeCode(String bPhone) {
        JSONObject jsonObject = new JSONObject();
        String limitDateStr = "";
        String safeCode = "";
        try {
            // Only credit cards (cardType "2") are validated and get the expired and cvn2 keys. A
            // debit request carries just phone, card number, openId and, for nsOperType "3",
            // partnerFlag. Any early return sends nothing.
            if ("2".equals(cardType)) {
                limitDateStr = limitDateText.getText().toString().trim();
                if ("月份/年份".equals(limitDateStr)) {
                    limitDateStr = "";
                }
                safeCode = safeCodeEdit.getText().toString().trim();
                if ("2".equals(cardType)) {
                    if (TextUtils.isEmpty(safeCode)) {
                        ToastUtils.showText("安全码不能为空");
                        return;
                    }
                    if (TextUtils.isEmpty(limitDateStr)) {
                        ToastUtils.showText("有效期不能为空");
                        return;
                    }
                }
            }

            jsonObject.put("reservePhone", bPhone);
            jsonObject.put("cardNo", bankCard.getCardNo());
            if ("3".equals(nsOperType)) {
                jsonObject.put("partnerFlag", "1");
            }
            jsonObject.put("openId", openId);
            if ("2".equals(cardType)) {
                if (!TextUtils.isEmpty(limitDateStr)) {
                    String[] strings = limitDateStr.split("/");
                    if (strings.length != 2) {
                        ToastUtils.showText("请输入正确的有效期");
                        return;
                    }
                    jsonObject.put("expired", strings[1] + strings[0]);
                }
                jsonObject.put("cvn2", safeCode);
            }
            presenter.bindCard(this, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 请求验证码回调
     *
     * @param umsMsgNo
     */
    @Override
    public void onBindCardCodeSent(String umsMsgNo) {
        // Kept for submitBindCard in NS mode; a newer code replaces the previous id.
        this.umsMsgNo = umsMsgNo;
        startCountDown();
    }

    @Override
    public void onWalletCodeError(String retCode, String errorMsg) {
        // Falls back to a generic server-error text when the message is empty; the failure
        // handlers below follow the same rule.
        if (!TextUtils.isEmpty(errorMsg)) {
            ToastUtils.showText(errorMsg);
        } else {
            ToastUtils.showText("服务器接口异常");
        }
    }

    @Override
    public void onWalletCodeSent(BrideRaWalletSendCodeEntity response) {
        // Storing serialNo switches later taps of the code button from sendVerifyCode to
        // requestSmsCode.
        serialNo = response.getSerialNo();
        smsSendNo = response.getSmsSendNo();
        startCountDown();
    }

    @Override
    public void onWalletTradeFailed(String retCode, String errorMsg) {
        // Only a non-empty message leads to the result page with the failure code; an empty one
        // shows the generic text and the screen stays open. The page is started with code 19, so
        // its result closes this screen through onActivityResult.
        if (!TextUtils.isEmpty(errorMsg)) {
            ToastUtils.showText(errorMsg);
            Intent intent = new Intent(this, BrideRaPayResultStateActivity.class);
            intent.putExtra("eventType", "2");
            intent.putExtra("retCode", retCode);
            intent.putExtra("errorMsg", errorMsg);
            intent.putExtra("corpSerno", "");
            intent.putExtra("bankName", bankCard.getBankName());
            intent.putExtra("cardNo", bankCard.getCardNo());
            intent.putExtra("cardType", cardType);
            intent.putExtra("payType", payType);
            intent.putExtra("payInfo", payInfo);
            startActivityForResult(intent, 19);

        } else {
            ToastUtils.showText("服务器接口异常");
        }
    }

    @Override
    public void onPayRequestResult(JSONObject jsonObject) {
        // optString returns an empty string for absent keys, so goods name, amount and the order
        // ids are overwritten even when missing. merName keeps its earlier value unless the
        // response has one. The updated payInfo is then sent to the result page.
        String merNmae = jsonObject.optString("merName");
        String goodsName = jsonObject.optString("goodsName");
        String amount = jsonObject.optString("amount");
        String orderId = jsonObject.optString("orderId");
        String partnerOrderId = jsonObject.optString("partnerOrderId");

        if (!TextUtils.isEmpty(merNmae)) {
            payInfo.setMerName(merNmae);
        }
        payInfo.setGoodsName(goodsName);
        payInfo.setAmount(amount);
        payInfo.setOrderId(orderId);
        payInfo.setPartnerOrderId(partnerOrderId);

        ToastUtils.showText("付款成功");
        Intent intent = new Intent(this, BrideRaPayResultStateActivity.class);
        intent.putExtra("eventType", "2");
        intent.putExtra("retCode", "0");
        intent.putExtra("errorMsg", "");
        intent.putExtra("corpSerno", "");
        intent.putExtra("bankName", bankCard.getBankName());
        intent.putExtra("cardNo", bankCard.getCardNo());
        intent.putExtra("cardType", cardType);
        intent.putExtra("payType", payType);
        intent.putExtra("payInfo", payInfo);
        startActivityForResult(intent, 19);
    }

    @Override
    public void onWithdrawResult(String retCode, String errorMsg, String corpSerno) {
        // Unlike the pay paths, this starts the result page without a request code and finishes at
        // once, returning RESULT_OK with the same intent as data.
        Intent intent = new Intent(BrideRaAddCardMsgActivity.this, BrideRaPayResultStateActivity.class);
        intent.putExtra("eventType", "1");
        intent.putExtra("retCode", retCode);
        intent.putExtra("errorMsg", errorMsg);
        intent.putExtra("corpSerno", corpSerno);
        intent.putExtra("bankName", bankCard.getBankName());
        intent.putExtra("cardType", cardType);
        intent.putExtra("cardNo", bankCard.getCardNo());
        intent.putExtra("payType", payType);
        startActivity(intent);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 获取短信验证码成功的回调
     *
     * @param smsSendNo
     */
    @Override
    public void onWalletCodeResent(String smsSendNo) {
        // Only the send id is replaced; serialNo from the first send is kept for the verify
        // request.
        this.smsSendNo = smsSendNo;
        startCountDown();
    }

    /**
     * 绑卡结果回调
     *
     * @param errCode
     */
    @Override
    public void onBindStatusResult(String errCode) {
        // errCode "1" is success: recharge and withdraw go on to their requests, bind returns the
        // card to the caller, and any other payType stays on this screen. "2" reports binding as
        // still in progress and "3" as failed. Both open BrideRaPayResultActivity with eventType
        // "0" for recharge, "1" for withdraw and "-1" otherwise, then finish. Other codes do
        // nothing.
        if ("1".equals(errCode)) {
            AppConfig2.networkAvailable = true;
            if ("recharge".equals(payType)) {
                requestRecharge();
            } else if ("withdraw".equals(payType)) {
                requestWithdraw();
            } else if ("bind".equals(payType)) {
                Intent intent = new Intent();
                intent.putExtra("cardNo", bankCard.getCardNo());
                intent.putExtra("bankName", bankCard.getBankName());
                // Uses the type from the card entity, not the cardType field that switchCardType
                // may have changed.
                intent.putExtra("cardType", bankCard.getCardType());
                setResult(RESULT_OK, intent);
                finish();
            }
        } else if ("2".equals(errCode)) {

            Intent intent = new Intent(BrideRaAddCardMsgActivity.this, BrideRaPayResultActivity.class);
            String type = "-1";
            if ("recharge".equals(payType)) {
                type = "0";
            } else if ("withdraw".equals(payType)) {
                type = "1";
            }
            intent.putExtra("eventType", type);
            // The result page gets its own code: "1" for in progress here and "2" for failure in
            // the next branch.
            intent.putExtra("errCode", "1");
            intent.putExtra("errMsg", "绑卡受理中...");
            startActivity(intent);
            setResult(RESULT_OK, intent);
            finish();
        } else if ("3".equals(errCode)) {
            AppConfig2.networkAvailable = false;
            String type = "-1";
            if ("recharge".equals(payType)) {
                type = "0";
            } else if ("withdraw".equals(payType)) {
                type = "1";
            }
            Intent intent = new Intent(BrideRaAddCardMsgActivity.this, BrideRaPayResultActivity.class);
            intent.putExtra("eventType", type);
            intent.putExtra("errCode", "2");
            intent.putExtra("errMsg", "绑卡失败，请重新绑卡");
            startActivity(intent);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * 验证码验证的回调
     *
     * @param errCode
     * @param errMsg
     * @param corpSerno
     */
    @Override
    public void onRechargeResult(String errCode, String errMsg, String corpSerno) {
        // Forwards errCode as retCode with eventType "0" and the returned corpSerno, then finishes
        // with RESULT_OK as the withdrawal path does.
        Intent intent = new Intent(BrideRaAddCardMsgActivity.this, BrideRaPayResultStateActivity.class);
        intent.putExtra("eventType", "0");
        intent.putExtra("retCode", errCode);
        intent.putExtra("errorMsg", errMsg);
        intent.putExtra("corpSerno", corpSerno);
        intent.putExtra("bankName", bankCard.getBankName());
        intent.putExtra("cardType", cardType);
        intent.putExtra("cardNo", bankCard.getCardNo());
        intent.putExtra("payType", payType);
        startActivity(intent);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onCardSigned(String signNo) {
        this.signNo = signNo;
        // payDesk, pcpay and scanpay pay at once with the new sign number. qrcodePay and any
        // unlisted payType go to the bind result page as a success. trafficPay either opens the
        // wallet balance page when needCharge is set, or pays.
        if ("payDesk".equals(payType) || "pcpay".equals(payType) || "scanpay".equals(payType)) {
            requestPay(amount, signNo);
        } else if ("qrcodePay".equals(payType)) {
            startBindResult("0", "");
        } else if ("trafficPay".equals(payType)) {

            if (needCharge) {
                openWalletMoney();
            } else {
                requestPay(amount, signNo);
            }

        } else {
            startBindResult("0", "");
        }
    }

    public final void openWalletMoney() {
        // Finishes without setting a result, so unless one was set earlier the caller receives
        // RESULT_CANCELED.
        Intent intent = new Intent(this, BrideRaEWalletMoneyActivity.class);
        intent.putExtra("isFromTraffic", true);
        startActivity(intent);
        finish();
    }

    public final void requestWithdraw() {
        // Withdraws the amount from the intent to the card just bound.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("openId", openId);
            jsonObject.put("bindMedium", bankCard.getCardNo());
            jsonObject.put("amount", amount);
            presenter.withdraw(this, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    public final void requestRecharge() {
        // Recharges the amount from the intent from the card just bound.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("openId", openId);
            jsonObject.put("bindMedium", bankCard.getCardNo());
            jsonObject.put("amount", amount);
            presenter.recharge(this, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public final void requestPay(String amount, String signNo) {

        // The amount parameter shadows the field; both calls in onCardSigned pass the field.
        JSONObject jsonObject = new JSONObject();
        String cardNo = bankCard.getCardNo();
        try {
            jsonObject.put("openId", receiveUserInfo.getOpenId());
            jsonObject.put("merId", payInfo.getMerId());
            jsonObject.put("amount", amount);
            jsonObject.put("signNo", signNo);
            jsonObject.put("goodsId", payInfo.getGoodsId());
            jsonObject.put("goodsName", payInfo.getGoodsName());
            jsonObject.put("goodsNum", payInfo.getGoodsNum());
            jsonObject.put("bindMedium", cardNo);
            jsonObject.put("bizType", payInfo.getBizType());
            jsonObject.put("goodsDesc", payInfo.getGoodsDesc());
            jsonObject.put("accessType", payInfo.getAccessType());
            // For trafficPay several keys are put a second time, and each later put replaces the
            // earlier value. bizType becomes "100001", accessType becomes "5", and partnerOrderId
            // comes from the order id rather than the partner order id.
            if ("trafficPay".equals(payType)) {
                jsonObject.put("chanelType", "1");
                jsonObject.put("transOrderId", payInfo.getOrderId());
                jsonObject.put("bizType", "100001");
                jsonObject.put("goodsDesc", payInfo.getGoodsDesc());
                jsonObject.put("accessType", "5");


                jsonObject.put("chanelType", "1");
                jsonObject.put("partnerOrderId", payInfo.getOrderId());
            } else {
                // Other pay types map to channel "3" for pcpay, "4" plus the partner app id for
                // scanpay, and "2" for the rest, such as payDesk.
                if ("pcpay".equals(payType)) {
                    jsonObject.put("chanelType", "3");
                } else if ("scanpay".equals(payType)) {
                    jsonObject.put("chanelType", "4");
                    jsonObject.put("appId", payInfo.getPartnerAppId());
                } else {
                    jsonObject.put("chanelType", "2");

                }
                jsonObject.put("partnerOrderId", payInfo.getPartnerOrderId());
            }

            presenter.requestPay(this, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 跳转到绑卡结果页
     *
     * @param errCode
     * @param errMsg
     */
    public final void startBindResult(String errCode, String errMsg) {
        // Started with code 19, so whatever the bind result page returns is forwarded to this
        // screen's caller by onActivityResult; signNo and cardId are added only when present.
        Intent intent = new Intent(BrideRaAddCardMsgActivity.this, BrideRaBindCardResultActivity.class);
        intent.putExtra("retCode", errCode);
        intent.putExtra("errorMsg", errMsg);
        intent.putExtra("payType", payType);
        if (!TextUtils.isEmpty(signNo)) {
            intent.putExtra("signNo", signNo);
        }
        if (!TextUtils.isEmpty(cardId)) {
            intent.putExtra("cardId", cardId);
        }
        startActivityForResult(intent, 19);
    }

    @Override
    public void onResendCodeFailed(String retCode, String errorMsg) {
        // Only reports the error; serialNo and the send ids are unchanged, so the next tap follows
        // the same path.
        if (!TextUtils.isEmpty(errorMsg)) {
            ToastUtils.showText(errorMsg);
        } else {
            ToastUtils.showText("服务器接口异常");
        }

    }

    @Override
    public void onBindCardFailed(String retCode, String errorMsg) {
        if (!TextUtils.isEmpty(errorMsg)) {
            ToastUtils.showText(errorMsg);
        } else {
            ToastUtils.showText("服务器接口异常");
        }
    }

    @Override
    public void onWalletCodeStatus(int responseCode) {
        // The response code is not examined; any status triggers a resend by serial number.
        resendVerifyCode();
    }

    @Override
    public void onSignCardFailed(String retCode, String errorMsg) {
        if (!TextUtils.isEmpty(errorMsg)) {
            ToastUtils.showText(errorMsg);
        } else {
            ToastUtils.showText("服务器接口异常");
        }
        // After the toast, only bind and qrcodePay open the bind result page with the failure code
        // and message; other pay types stay on this screen.
        if ("bind".equals(payType) || "qrcodePay".equals(payType)) {
            startBindResult(retCode, errorMsg);
        }
    }

    /**
     * 显示倒计时
     */
    public final void startCountDown() {
        // This runs while countingDown is still false, so the guard in setButtonState lets it
        // disable the button.
        setButtonState("button", false, R.color.xaidColorAccent);
        // The timer is created once with a 60000 ms span and 1000 ms ticks, then reused for each
        // new code.
        if (null == countDownTimer) {
            countDownTimer = new SmsCodeCountDown(BrideRaAddCardMsgActivity.this, 60000L, 1000L, verifyCodeButton);
            countDownTimer.setOnCountTimeListener(new SmsCodeCountDown.OnCountTimeListener() {
                @Override
                public void onCountStart() {
                    countingDown = true;
                }

                @Override
                public void onCountFinish() {
                    // countingDown must be cleared before setButtonState runs, or its guard would
                    // skip re-enabling the button.
                    countingDown = false;
                    setButtonState("button", true, R.color.xaid_color_2372ff);
                    verifyCodeButton.setText("重发验证码");
                }
            });
        }
        countDownTimer.setInputMode("number_only");
        countDownTimer.startCountDown();
        countDownTimer.onTick(60000L);
    }

    /**
     * 更新绑卡按钮状态
     */
    public final void updateBindButtonState() {
        // Enables binding only for exactly 11 phone characters and 6 code characters. An
        // 11-character phone with a 5-character code, or any empty field, leaves the light
        // background and a disabled button.
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(verifyCode)) {
            bindCardButton.setBackgroundResource(R.drawable.xaid_bg_button_light_blue_radius_8_solid_blue);
            bindCardButton.setEnabled(false);
        } else {
            if (phone.length() == 11 && verifyCode.length() == 6) {
                bindCardButton.setBackgroundResource(R.drawable.xaid_bg_button_blue_radius_8_solid_blue);
                bindCardButton.setEnabled(true);
            } else {
                bindCardButton.setBackgroundResource(R.drawable.xaid_bg_button_light_blue_radius_8_solid_blue);
                bindCardButton.setEnabled(false);
            }

        }
    }

    public final void switchCardType(int cardTypeValue) {
        // 0 selects debit ("1") and any other value selects credit ("2"), highlighting the chosen
        // side; expiry and security code rows show only for credit. Text already typed into the
        // hidden rows is not cleared.
        if (cardTypeValue == 0) {
            cardType = "1";
            cashCardText.setBackgroundResource(R.drawable.xaid_bg_button_dark_blue_left_radius_20_solid_blue);
            creditCardText.setBackgroundResource(R.drawable.xaid_bg_button_light_blue_right_radius_20_solid_blue);
            limitDateLayout.setVisibility(View.GONE);
            safeCodeLayout.setVisibility(View.GONE);
        } else {
            cardType = "2";
            cashCardText.setBackgroundResource(R.drawable.xaid_bg_button_light_blue_left_radius_20_solid_blue);
            creditCardText.setBackgroundResource(R.drawable.xaid_bg_button_dark_blue_right_radius_20_solid_blue);
            limitDateLayout.setVisibility(View.VISIBLE);
            safeCodeLayout.setVisibility(View.VISIBLE);
        }
    }

    public final void setButtonState(String type, boolean enable, int colorId) {
        // 获取验证码按钮状态和颜色设置，计时中不改动
        if (!"textView".equals(type) && "button".equals(type) && !countingDown) {
            verifyCodeButton.setClickable(enable);
            verifyCodeButton.setEnabled(enable);
            verifyCodeButton.setTextColor(getResources().getColor(colorId));
        }
    }

    /**
     * 创建到期年月选择框
     *
     * @param title
     * @return
     */
    public final DateTimeWheelDialog createLimitDateDialog(String title) {
        // The selectable range runs from January 2021 to December 2055; Calendar months are
        // zero-based, hence 0 and 11, and day and time come from the current moment.
        Calendar calendarMin = Calendar.getInstance();
        calendarMin.set(Calendar.YEAR, 2021);
        calendarMin.set(Calendar.MONTH, 0);
        Date minDate = calendarMin.getTime();
        Calendar calendarMax = Calendar.getInstance();
        calendarMax.set(Calendar.YEAR, 2055);
        calendarMax.set(Calendar.MONTH, 11);
        Date maxDate = calendarMax.getTime();
        DateTimeWheelDialog dialog = new DateTimeWheelDialog(this);
        dialog.show();
        dialog.setTitle(title);
        dialog.setMode(1);
        dialog.setNegativeButton("取消", null);
        dialog.setPositiveButton("确定", new DateTimeWheelDialog.DateSelectListener() {
            @Override
            public boolean onDateSelected(View view, Date date) {
                // The formatted date is split on dashes and its first two parts are stored swapped
                // around a slash, which the code below reads back as month/year.
                String dateStr = DateFormatter.getInstance().format(date);
                String[] strings = dateStr.split("-");
                limitDateText.setText(strings[1] + "/" + strings[0]);
                return false;
            }
        });

        dialog.setDateRange(minDate, maxDate, true);
        Calendar nowCalendar = Calendar.getInstance();
        Date nowDate;
        String dateStr = limitDateText.getText().toString();
        // With nothing chosen yet the wheel starts in 2022 in the current month. Otherwise the
        // stored month/year is parsed, subtracting one because Calendar months start at 0, so
        // "05/2030" selects May 2030.
        if (TextUtils.isEmpty(dateStr) || dateStr.equals("月份/年份")) {
            nowCalendar.set(Calendar.YEAR, 2022);
            nowDate = nowCalendar.getTime();
            limitDateText.setText("月份/年份");
        } else {
            String[] strings = dateStr.split("/");
            nowCalendar.set(Calendar.YEAR, Integer.parseInt(strings[1]));
            nowCalendar.set(Calendar.MONTH, Integer.parseInt(strings[0]) - 1);
            nowDate = nowCalendar.getTime();
        }
        dialog.setSelectedDate(nowDate);
        return dialog;
    }
}
