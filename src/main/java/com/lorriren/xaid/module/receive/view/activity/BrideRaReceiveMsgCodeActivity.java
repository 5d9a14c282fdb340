/*
 * Drives a screen where the user enters a phone number and an SMS code, either to submit identity
 * verification or, when the "jumpType" extra is "modifyPhone", to change the phone number.
 * setupImmersiveBar reads the intent extras and binds the views, and onCreate2 prefills the phone
 * field from the shared AppConfig2.userInfo. onPerfectClick sends either a code request or a
 * submit request through the presenter, passing this activity so the presenter can report back.
 * The ResultCallbackExt methods then show toasts, reset the sendingCode guard, start the 60-second
 * countdown, or close or leave the screen. onResultReady writes the verified identity into
 * AppConfig2.userInfo and hands the openId on through BrideRaReceiveHelper.
 */
package com.lorriren.xaid.module.receive.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorriren.xaid.R;
import com.lorriren.xaid.common.mvp.BaseMvpActivity;
import com.lorriren.xaid.common.utils.xaid.NetworkUtils;
import com.lorriren.xaid.module.receive.bean.BrideRaReceiveResultEntity;
import com.lorriren.xaid.module.receive.bean.BrideRaReceiveUserInfoEntity;
import com.lorriren.xaid.module.receive.helper.BrideRaReceiveHelper;

import org.json.JSONException;
import org.json.JSONObject;

import app.activity.ActivityStack;
import app.api.endpoints.AppConfig2;
import app.logging.LogUtils2;
import app.logging.ToastUtils;
import app.logging.DimensionUtil;
import app.validation.ValidateUtils;
import ui.countdown.SmsCodeCountDown;
import app.identity.callback.ResultCallbackExt;
import app.bridera.wallet.IdentityCertifyPresenter;

/**
 * The activity serves as both the view and the presenter's callback target: every presenter call
 * receives this, and the results come back through the overridden ResultCallbackExt methods.
 */
public class BrideRaReceiveMsgCodeActivity extends BaseMvpActivity<ResultCallbackExt, IdentityCertifyPresenter> implements ResultCallbackExt {
    public TextView commitTextView;
    public Button msgCodeButton;
    public EditText phoneEditText;
    public EditText codeEditText;
    public ImageView backImageView;
    public RelativeLayout topBackgroundLayout;
    public SmsCodeCountDown countDownTimer;
    /**
     * Taken from the "isInnerMsgCode" extra and passed to both sendSmsCode and submitVerification;
     * onResultReady also reads it to decide whether to record AppConfig2.startTime.
     */
    public boolean isInnerMsgCode;
    public String updatePhoneNum, jumpType, userCertType, userCertNo, userName, idcardAuthData;
    public BrideRaReceiveUserInfoEntity userInfoEntity;
    /**
     * Guards against overlapping code requests: it is set just before a request is sent and
     * cleared by onStatusDone, onStatusError and onStatusNotify (onStatusRetry clears it through
     * onStatusDone).
     */
    public boolean sendingCode;
    /**
     * A one-shot flag from the intent; the first onResultReady clears it, so a later result cannot
     * record the start time again.
     */
    public boolean basfaceCallBackSuccess;
    public String businessSerialNumber;
    public String ctid;
    public String userFaceImage;

    @Override
    public IdentityCertifyPresenter createPresenter() {
        return new IdentityCertifyPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.xaid_activity_digital_identity_receive_msg_code;
    }

    @Override
    public void setupImmersiveBar() {
        setImmersiveConfigFull(true, R.id.xaid_status_view, R.color.xaidColorTransparent, false, true);
        super.setupImmersiveBar();

        // Must run before the header background is chosen below, because that choice depends on
        // jumpType.
        readIntentExtras();

        commitTextView = (TextView) findViewById(R.id.receive_tv_commit);
        msgCodeButton = (Button) findViewById(R.id.receive_btn_msg_code);
        phoneEditText = (EditText) findViewById(R.id.receive_et_phone);
        codeEditText = (EditText) findViewById(R.id.receive_et_code_num);
        backImageView = (ImageView) findViewById(R.id.receive_iv_back);
        topBackgroundLayout = (RelativeLayout) findViewById(R.id.rl_code_num_top_background);
        //修改手机号不同背景
        if ("modifyPhone".equals(jumpType)) {//修改手机号的验证码
            topBackgroundLayout.setBackgroundResource(R.mipmap.xaid_digital_identity_change_phone_num_top);
        } else {
            topBackgroundLayout.setBackgroundResource(R.mipmap.xaid_digital_identity_receive_top);
        }

        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // The status bar is full-screen and transparent, so the back icon is pushed down by the
        // status bar height to keep it out from under the bar.
        frameParams.setMargins(0, DimensionUtil.getStatusBarHeight((Context) this), 0, 0);
        backImageView.setLayoutParams(frameParams);
    }

    @Override
    public void initListener() {
        commitTextView.setOnClickListener(this);
        msgCodeButton.setOnClickListener(this);
        backImageView.setOnClickListener(this);
        // Both watchers recompute the submit button's look after every edit to either field.
        phoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                updateCommitButton();
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {}
        });
        codeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                updateCommitButton();
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {}
        });
    }

    /**
     * Resets to the inactive drawable first and switches to the active one only when both trimmed
     * fields are non-empty; for example, a phone field of "  " trims to "" and stays inactive.
     * Only the background changes, so clicks on the submit view still reach onPerfectClick.
     */
    public final void updateCommitButton() {
        commitTextView.setBackground(getResources().getDrawable(R.drawable.xaid_shape_unclick_btn_color_bg));
        String strPhone = phoneEditText.getText().toString().trim();
        if (TextUtils.isEmpty(strPhone)) {
            return;
        }
        String strCode = codeEditText.getText().toString().trim();
        if (TextUtils.isEmpty(strCode)) {
            return;
        }
        commitTextView.setBackground(getResources().getDrawable(R.drawable.xaid_shape_click_btn_color_bg));
    }


    public final void readIntentExtras() {
        Intent intent = getIntent();
        basfaceCallBackSuccess = intent.getBooleanExtra("isBasfaceCallBackSuccess", false);
        businessSerialNumber = intent.getStringExtra("bsn");
        ctid = intent.getStringExtra("ctid");
        userFaceImage = intent.getStringExtra("userFaceImg");
        isInnerMsgCode = intent.getBooleanExtra("isInnerMsgCode", false);
        updatePhoneNum = intent.getStringExtra("updatePhoneNum");
        jumpType = intent.getStringExtra("jumpType");
        // This is the shared profile object, not an intent extra; onCreate2 reads it without a
        // null check.
        userInfoEntity = AppConfig2.userInfo;
        idcardAuthData = intent.getStringExtra("idcardAuthData");
        userCertType = intent.getStringExtra("userCertType");
        userCertNo = intent.getStringExtra("userCertNo");
        userName = intent.getStringExtra("userName");
    }

    @Override
    public void onCreate2(Bundle savedInstanceState) {
        String mobile;
        // When verifyEnabled is set, the related person's phone number is shown instead of the
        // user's own.
        if (AppConfig2.verifyEnabled) {   // 关联人不为空，显示关联人信息
            mobile = userInfoEntity.getOtherPersonPhoneNo();
        } else {
            mobile = userInfoEntity.getPhoneNo();
        }
        // Only these two jump types prefill from the profile, and "levelUpdateEvent" uses the
        // "updatePhoneNum" extra; any other type, including "modifyPhone", leaves the field empty.
        if ("receiveEvent".equals(jumpType) || "quickLogin".equals(jumpType)) {
            if (!TextUtils.isEmpty(mobile)) {
                phoneEditText.setText(mobile.trim());
            }
        } else if ("levelUpdateEvent".equals(jumpType) && !TextUtils.isEmpty(updatePhoneNum)) {
            phoneEditText.setText(updatePhoneNum);
        }
    }

    /**
     * Stays true from the countdown's start until it finishes; while it is true, setViewEnabled
     * leaves the code button untouched.
     */
    public boolean countingDown = false;

    @Override
    public void onPerfectClick(View view, boolean fastDoubleClick) {
        int viewId = view.getId();
        // Clicks flagged by the base class as fast repeats are dropped before any view is handled.
        if (fastDoubleClick) {
            return;
        }
        if (viewId == R.id.receive_tv_commit) {
            applyStatusBarFix(this);
            if (!NetworkUtils.isConnected()) {
                ToastUtils.showText("网络异常，请稍后重试");
                return;
            }
            // getPhoneNumber returns the trimmed phone field and getSmsCode the trimmed code
            // field, despite their names.
            if ("modifyPhone".equals(jumpType)) {
                JSONObject json = new JSONObject();
                try {
                    json.put("openId", AppConfig2.userInfo.getOpenId());
                    json.put("userPhone", getPhoneNumber());
                    json.put("smsCode", getSmsCode());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                presenter.startFaceAuth(this, json);
            } else {
                presenter.submitVerification(this, businessSerialNumber, userFaceImage, isInnerMsgCode, idcardAuthData, userCertType, userCertNo, userName);
            }
        } else if (viewId == R.id.receive_btn_msg_code) {
            applyStatusBarFix(this);
            if (!NetworkUtils.isConnected()) {
                ToastUtils.showText("网络异常，请稍后重试");
                return;
            }
            // Ignores the tap while an earlier code request has not yet reached one of the
            // callbacks that clear sendingCode.
            if (sendingCode) {
                return;
            }
            String phoneCode = getPhoneNumber();
            if (TextUtils.isEmpty(phoneCode)) {
                ToastUtils.showText("请输入手机号码");
                sendingCode = false;
                return;
            }
            if (!ValidateUtils.isMobile(phoneCode)) {
                ToastUtils.showText("手机号码错误");
                sendingCode = false;
                return;
            }
            // Set only after both the empty check and the mobile-format check pass, so a rejected
            // number never blocks the next tap.
            sendingCode = true;
            if ("modifyPhone".equals(jumpType)) {
                JSONObject json = new JSONObject();
                try {
                    json.put("userPhone", getPhoneNumber());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                presenter.requestPhoneCode(this, json);
            } else {
                presenter.sendSmsCode(this, getPhoneNumber(), businessSerialNumber, isInnerMsgCode);
            }
        } else if (viewId == R.id.receive_iv_back) {
            applyStatusBarFix(this);
            finish();
        }
    }

    @Override
    public void onNetworkChanged(NetworkUtils.NetworkType networkType) {
        super.onNetworkChanged(networkType);
    }

    @Override
    public void onNetworkLost() {
        super.onNetworkLost();
        ToastUtils.showText("网络异常，请稍后重试");
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        // Cancels the countdown so no more ticks reach the button after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the activity, and the event is still passed to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResultReady(BrideRaReceiveResultEntity resultEntity) {
        // The start time is recorded only on the first result, and only when neither verifyEnabled
        // nor isInnerMsgCode is set.
        if (basfaceCallBackSuccess) {
            basfaceCallBackSuccess = false;
            if (!AppConfig2.verifyEnabled) {
                if (!isInnerMsgCode) {
                    // 开始认证时间
                    AppConfig2.startTime = System.currentTimeMillis();
                }
            }
        }

        String openId = resultEntity.getOpenId();
        LogUtils2.log("LOG_BrideRa", "openId code==" + openId);

        int szsfLevel = resultEntity.getSzsfLevel();
        String enUserName = "";
        // Masks the name down to its last character, so "Abc" becomes "**c"; a null or empty name
        // gives "".
        if (userName != null && userName.length() > 0) {
            enUserName = "**" + userName.charAt(userName.length() - 1);
        }

        // The related-person branch stores a fixed level of 1, while the user's own branch stores
        // the szsfLevel returned by the server; both branches mark the status fields as "1".
        if (AppConfig2.verifyEnabled) {
            AppConfig2.userInfo.setOtherPersonOpenId(openId);
            AppConfig2.userInfo.setOtherPersonUserName(userName);
            AppConfig2.userInfo.setOtherPersonEnUserName(enUserName);
            AppConfig2.userInfo.setOtherPersonCertNo(userCertNo);
            AppConfig2.userInfo.setOtherPersonCtid(ctid);
            AppConfig2.userInfo.setOtherPersonSzsfBidStatus("1");
            AppConfig2.userInfo.setOtherPersonSzsfStatus("1");
            AppConfig2.userInfo.setOtherPersonSzsfLevel(1);
        } else {
            AppConfig2.userInfo.setUserName(userName);
            AppConfig2.userInfo.setEnUserName(enUserName);
            AppConfig2.userInfo.setCertNo(userCertNo);
            AppConfig2.userInfo.setOpenId(openId);
            AppConfig2.userInfo.setCtid(ctid);
            AppConfig2.userInfo.setSzsfBidStatus("1");
            AppConfig2.userInfo.setSzsfStatus("1");
            AppConfig2.userInfo.setSzsfLevel(szsfLevel);
        }

        // RESULT_OK is set for every flag; if mFlag is neither of the two values checked below,
        // the activity stays open with only the result set.
        setResult(Activity.RESULT_OK);
        //关闭指定activity
        if ("quickLogin".equals(BrideRaReceiveHelper.mFlag)) {//快速登录
            // For quick login, the matching activities on the stack are closed before the openId
            // is returned to the calling app.
            ActivityStack.getInstance().finishMatchingActivities();
            BrideRaReceiveHelper.getInstance().openIdCallBackResultToApp(openId);
        } else if ("showXIDWithPattern".equals(BrideRaReceiveHelper.mFlag)) {
            BrideRaReceiveHelper.getInstance().toQrcodeAty(this);
            BrideRaReceiveHelper.getInstance().openIdCallBackResultToApp(openId);
        }
    }

    @Override
    public void onStatusChange(String s, String info) {
        if (!TextUtils.isEmpty(info)) {
            ToastUtils.showText(info);
        } else {
            ToastUtils.showText("服务器接口异常");
        }
    }

    @Override
    public String getSmsCode() {
        return codeEditText.getText().toString().trim();
    }

    @Override
    public String getPhoneNumber() {
        return phoneEditText.getText().toString().trim();
    }

    @Override
    public void onStatusError(String code, String info) {
        sendingCode = false;
        if (!TextUtils.isEmpty(info)) {
            ToastUtils.showText(info);
        } else {
            ToastUtils.showText("服务器接口异常");
        }
        // Error code "1301" sends the user to the main page in addition to showing the toast.
        if (!TextUtils.isEmpty(code) && "1301".equals(code)) {
            navigateToMainPage();
        }
    }

    @Override
    public void onStatusFail(String code, String info) {
        if (!TextUtils.isEmpty(info)) {
            ToastUtils.showText(info);
        } else {
            ToastUtils.showText("服务器接口异常");
        }
        // Unlike onStatusError, this path leaves sendingCode unchanged; "1301" opens the main page
        // and "1032" just closes this screen.
        if (!TextUtils.isEmpty(code)) {
            if ("1301".equals(code)) {
                navigateToMainPage();
            } else if ("1032".equals(code)) {
                finish();
            }
        }
    }

    /**
     * Opens the main activity with position 1 and bidStatus "2", then finishes this screen.
     */
    public final void navigateToMainPage() {
        Intent intent = new Intent(this, BrideRaMainActivity.class);
        intent.putExtra("position", 1);
        intent.putExtra("bidStatus", "2");
        startActivity(intent);
        finish();
    }

    /**
     * Called once a code has been sent; clearing sendingCode here lets the user request another
     * code after the countdown ends.
     */
    @Override
    public void onStatusDone() {
        sendingCode = false;
        ToastUtils.showText("验证码已发送");
        startSmsCountDown();
    }

    /**
     * 禁用获取验证码按钮并开始60秒倒计时
     */
    public final void startSmsCountDown() {
        // countingDown is still false at this point, so the button really is disabled before the
        // countdown begins.
        setViewEnabled("button", false, R.color.xaidColorAccent);
        // The timer and its listener are created only once and reused for every later send;
        // onCountFinish re-enables the button after countingDown is cleared.
        if (countDownTimer == null) {
            countDownTimer = new SmsCodeCountDown(this, 60000L, 1000L, msgCodeButton);
            countDownTimer.setOnCountTimeListener(new SmsCodeCountDown.OnCountTimeListener() {
                @Override
                public void onCountStart() {
                    countingDown = true;
                }

                @Override
                public void onCountFinish() {
                    countingDown = false;
                    setViewEnabled("button", true, R.color.xaid_color_2372ff);
                }
            });
        }

        countDownTimer.setInputMode("number_only");
        countDownTimer.startCountDown();
        countDownTimer.onTick(60000L);
    }

    /**
     * The phone change succeeded, so the screen closes right after the toast.
     */
    @Override
    public void onStatusClear() {
        ToastUtils.showText("修改手机号成功");
        finish();
    }

    @Override
    public void onStatusNotify(String code, String info) {
        sendingCode = false;
        if (!TextUtils.isEmpty(info)) {
            ToastUtils.showText(info);
        } else {
            ToastUtils.showText("服务器接口异常");
        }
    }

    @Override
    public void onStatusRetry() {
        // A retry is handled exactly like a successful send: the guard is cleared, a toast is
        // shown and the countdown restarts.
        onStatusDone();
    }

    /**
     * 设置控件状态
     *
     * @param viewType 1.textView 2.button
     */
    public final void setViewEnabled(String viewType, boolean enabled, int color) {
        // The color argument is used as a drawable for "textView" and as a color for "button"; any
        // other string does nothing, and "button" is ignored while countingDown is true.
        switch (viewType) {
            case "textView":
                commitTextView.setBackground(getResources().getDrawable(color));
                break;
            case "button":
                if (!countingDown) {
                    msgCodeButton.setClickable(enabled);
                    msgCodeButton.setEnabled(enabled);
                    msgCodeButton.setTextColor(getResources().getColor(color));
                }
                break;
        }
    }
}
