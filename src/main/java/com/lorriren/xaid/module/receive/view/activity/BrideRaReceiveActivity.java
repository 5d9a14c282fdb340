/*
 * Runs the identity-claim form screen. It collects a name and a certificate type and number, plus
 * nationality, expiry date, birth date and gender for the three pass types. It then checks network
 * and permissions and walks a chain of server and SDK calls until it opens the main screen or the
 * message-code screen. onCreate2 reads intent extras and AppConfig2.userInfo through
 * initIntentData. refreshNextButton re-reads the form after every edit into the idType,
 * expiryDate, birthDate, gender and userCertType fields that the request builders later use.
 * Submission goes from the presenter to the face step in requestFillInfo, then basicUniteApply,
 * whose bsn, randomNum and ctid feed submitVerify or submitBidApply; replies return through the
 * callback methods into handleReceiveResult or handleResultError2, with fromTag, receiveTag and
 * frozen choosing the branch at most steps.
 */
package com.lorriren.xaid.module.receive.view.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.anicert.verification.lib_identify.identification.CtidAuthService;
import cn.anicert.verification.lib_identify.identification.IctidAuthService;
import cn.anicert.verification.lib_identify.third.Result;

import com.lorriren.xaid.R;
import com.lorriren.xaid.common.XaidApplication;
import com.lorriren.xaid.common.mvp.BaseMvpActivity;
import com.lorriren.xaid.common.utils.spannable.XaidStyleSpan;
import com.lorriren.xaid.common.utils.xaid.NetworkUtils;
import com.lorriren.xaid.module.receive.bean.BrideRaDictQueryEntity;
import com.lorriren.xaid.module.receive.bean.BrideRaReceiveBasicUniteApplyEntity;
import com.lorriren.xaid.module.receive.bean.BrideRaReceiveResultEntity;
import com.lorriren.xaid.module.receive.bean.BrideRaReceiveUserInfoEntity;
import com.lorriren.xaid.module.receive.helper.BrideRaReceiveHelper;
import com.lorriren.xaid.module.receive.view.dialog.DateTimeWheelDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import app.api.endpoints.AppConfig2;
import app.core.lib.common.date.DateFormatter;
import app.permission.PermissionCallback;
import app.permission.PermissionHelper;
import dialog.AlertDialogs;
import app.logging.DimensionUtil;
import app.logging.DeviceUtils;
import app.logging.LogUtils2;
import app.logging.PreferenceHelper;
import app.logging.ToastUtils;
import app.db.CountryDatabase;
import app.face.live.FaceVerifier;
import app.bridera.wallet.IdentityQueryPresenter;
import app.identity.auth.SignVerifier;
import app.identity.callback.DictQueryCallback;
import pay.popup.CountrySelectPopup;
import pay.popup.IdTypePopup;
import pay.popup.OldmanTypePopup;

/**
 * Implements the presenter's callback interface, which receives the dictionary, receive,
 * payment-status and phone replies, and PermissionCallback, which gets the permission helper's
 * outcome.
 */
public class BrideRaReceiveActivity extends BaseMvpActivity<DictQueryCallback, IdentityQueryPresenter> implements DictQueryCallback,
        PermissionCallback {

    /**
     * Parallel to permissionMessages: both hold four entries in the same order, and the pair is
     * handed to PermissionHelper together under request code 124.
     */
    private static final String[] permissions = {
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE ,
            Manifest.permission.READ_PHONE_STATE
    };

    /**
     * One Chinese label per entry of permissions, in the same index order, passed alongside that
     * array when the user is asked.
     */
    private static final String[] permissionMessages = {"拍照权限，", "读取权限，", "写入权限，","手机状态权限"};

    /**
     * Intent extra "isFrom". The code branches on "receiveEvent", "quickLogin" and
     * "levelUpdateEvent", and any other value falls through most of those branches.
     */
    private String fromTag;

    private PermissionHelper mPermissionHelper;

    private TextView nextButton, countryText, birthDateText, expiryDateText, idTypeText, genderText;
    private ImageView backButton, idTypeArrow;
    private EditText usernameEdit, idNumEdit;
    private LinearLayout tipLayout, idTypeLayout, countryLayout, cardNoLayout, twoLevelLayout,
            expiryLayout, birthLayout, genderLayout;

    /**
     * Intent extra "receiveTag". When it equals "receive_echo" the form is prefilled from
     * userInfo, and any field still containing '*' is swapped for the stored real value before it
     * is sent.
     */
    private String receiveTag;
    private TextView tipMsgText;

    /**
     * The same object as AppConfig2.userInfo, assigned in initIntentData; handleReceiveResult and
     * the unfreeze callback write their outcome back into it.
     */
    private BrideRaReceiveUserInfoEntity userInfo;

    private IdTypePopup idTypePopup;
    private CountrySelectPopup countryPopup;
    private DateTimeWheelDialog expiryDialog, birthDialog;
    private OldmanTypePopup genderPopup;
    /**
     * Index of the chosen gender in the two-item list, 0 or 1, and -1 until a choice exists. It is
     * resynced from genderText each time the gender row is tapped.
     */
    private int genderIndex = -1;

    /**
     * Filled by onDictResult with dictionary names and shown by the country popup.
     */
    private List<String> idTypeList = new ArrayList<>();
    /**
     * Filled by onCertTypeDictResult and used as the certificate-type items when fromTag is
     * "receiveEvent" or "quickLogin".
     */
    private List<String> countryList = new ArrayList<>();
    /**
     * Code sent as nationality. It stays "CHN" until a country is confirmed in the country popup,
     * which replaces it with the selected code.
     */
    private String nationality = "CHN";

    /**
     * Set by onUserPhoneResult, which is requested only for "levelUpdateEvent", and forwarded as
     * updatePhoneNum to the message-code screen.
     */
    private String phoneNumber;

    private String expiryDate;
    /**
     * bsn, randomNum and ctid are overwritten on each successful basicUniteApply and then read by
     * submitVerify, submitBidApply and both navigation methods; ctid starts as an empty string.
     */
    private String bsn, randomNum, ctid = "";
    private String appId, orgId;
    private CtidAuthService ctidAuthService;
    /**
     * Value returned by CtidAuthService.getEnrollmentIDCardData, kept so it can also be forwarded
     * to the message-code screen.
     */
    private String idcardAuthData;

    private String birthDate;
    private String gender;

    /**
     * Face image string from the face configuration callback; it is sent as bizRetain data and
     * forwarded to the message-code screen.
     */
    private String userFaceImg;
    /**
     * Trimmed certificate-type label cached by refreshNextButton and compared against the Chinese
     * labels in every request builder.
     */
    private String idType;
    /**
     * Set by refreshNextButton from the label: 1 for the resident card, 516, 511 or 553 for the
     * three passes, and 3 for "其他". It keeps its previous value for any other label.
     */
    private int userCertType;

    /**
     * Flag from the face configuration callback. navigateToMain and navigateToMsgCode consume it
     * once by resetting it to false, and use it to decide whether to stamp AppConfig2.startTime.
     */
    private boolean firstEntry;
    /**
     * Copy of AppConfig2.verifyEnabled taken in initIntentData. When true, onCertNoValid runs the
     * certify-status request first and handleReceiveResult writes to userInfo's otherPerson
     * setters.
     */
    private boolean frozen;
    /**
     * Level read from AppConfig2.userInfo. Level 2 with "levelUpdateEvent" locks the type to the
     * resident card, and levels 0 and 3 widen the type list in showIdTypePopup.
     */
    private int szsfLevel;

    /**
     * Request code for the message-code screen; a RESULT_OK reply to it finishes this activity
     * too.
     */
    private static final int MSG_CODE_REQUEST_CODE = 2;
    /**
     * True until the permission check passes. While it is true, a tap on Next only re-requests
     * permissions instead of submitting.
     */
    private boolean needsPermission = true;

    @Override
    public void onPerfectClick(View v, boolean isFastDoubleClick) {
        int viewId = v.getId();
        // Fast repeat taps are dropped before any branch runs, so the second tap of a quick double
        // tap does nothing.
        if (isFastDoubleClick) {
            return;
        }
        if (viewId == R.id.receive_tv_next) {
            hideKeyboard(this);
            // Network is checked before permissions, so an offline tap only shows a toast and
            // never prompts for permissions.
            if (!NetworkUtils.isNetworkAvailable()) {
                ToastUtils.showText("网络异常，请稍后重试");
                return;
            }

            // With permissions settled, the presenter is asked to submit using receiveTag.
            // Otherwise the tap only asks for permissions again, so after a grant the user must
            // tap Next once more.
            if (!needsPermission) {
                presenter.submitIdentityInfo(receiveTag);
            } else {
                requestPermissions();
            }

        } else if (viewId == R.id.ll_receive_id_type) {
            hideKeyboard(this);
            // Passes the level read in initIntentData; the popup contents also depend on fromTag
            // and BrideRaReceiveHelper.mFlag.
            showIdTypePopup(szsfLevel);

        } else if (viewId == R.id.ll_receive_country) {
            showCountryPopup();

        } else if (viewId == R.id.receive_iv_back) {
            hideKeyboard(this);
            finish();
        }
        // 证件有效期结束日期选择
        else if (viewId == R.id.ll_receive_card_expiry_date) {
            // The picker is built lazily on the first tap and then reused, so createDatePicker's
            // preselection from the shown text runs only that first time.
            if (expiryDialog == null) {
                expiryDialog = createDatePicker("请选择证件有效期结束日期", expiryDateText);
            }
            expiryDialog.show();

        }
        // 出生日期选择
        else if (viewId == R.id.ll_receive_birth_date) {
            if (birthDialog == null) {
                birthDialog = createDatePicker("请选择出生日期", birthDateText);
            }
            birthDialog.show();

        }
        // 性别选择
        else if (viewId == R.id.ll_receive_gender) {
            final List<String> types = new ArrayList<>();
            types.add("男");
            types.add("女");

            // Syncs the index from the visible text so the popup highlights the current value.
            // With blank text, genderIndex keeps whatever it held, which is initially -1.
            String typeValue = genderText.getText().toString();
            if ("男".equals(typeValue)) {
                genderIndex = 0;
            } else if ("女".equals(typeValue)) {
                genderIndex = 1;
            }

            // Created once. Its listener writes genderIndex and genderText, then refreshNextButton
            // copies that text into the gender field used by the requests.
            if (genderPopup == null) {
                genderPopup = new OldmanTypePopup(this, types, genderIndex);
                genderPopup.setOnClickListener(new OldmanTypePopup.OnTypeClickListener() {
                    @Override
                    public void onItemClick(String value, int type) {
                        genderIndex = type;
                        genderText.setText(value);

                        genderPopup.updateItems(types, genderIndex);
                        genderPopup.dismiss();
                        // Switches the label to #333333 once a value has been chosen.
                        genderText.setTextColor(Color.parseColor("#333333"));
                        refreshNextButton();
                    }
                });
            }
            // Items are refreshed on every open so the highlight matches the genderIndex computed
            // above.
            genderPopup.updateItems(types, genderIndex);
            genderPopup.show();

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 124 is the code passed with the permission request in requestPermissions; here it is
        // only logged.
        if (requestCode == 124) {
            LogUtils2.debug("onPermissionsDenied:" + requestCode);

        } else if (requestCode == MSG_CODE_REQUEST_CODE) {
            // When the message-code screen finishes with RESULT_OK this form closes as well; any
            // other result leaves it open for another try.
            if (resultCode == Activity.RESULT_OK) {
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity and still passes the event on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Below Android M the permissions are granted at install, so only the flag is cleared
     * (mPermissionHelper is only created on M and later).
     */
    private void requestPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // hasAnyDenied checks all four permissions. If any is missing, the whole set is
            // requested and the outcome comes back through onRequestPermissionsResult.
            if (mPermissionHelper.hasAnyDenied(permissions)) {
                mPermissionHelper.requestPermissions(this, 124, permissions, permissionMessages);

            } else {
                needsPermission = false;
            }
        } else {
            needsPermission = false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the system result to the helper with this activity as the callback, so it can
        // report through onGranted or onDenied.
        mPermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onGranted(int requestCode) {
        needsPermission = false;
    }

    @Override
    public void onDenied(int requestCode, String[] permissions, String[] deniedPermissions) {
        // A denial keeps needsPermission true and offers the settings dialog for just the denied
        // permissions.
        mPermissionHelper.showSettingsDialog(this, requestCode, deniedPermissions);
        needsPermission = true;
    }

    @Override
    public void onDictResult(BrideRaDictQueryEntity dictResult) {
        // The stored table is wiped and rebuilt from each reply so it mirrors the latest list.
        // idTypeList is rebuilt in the same loop, so the names and stored rows keep the same
        // order.
        CountryDatabase.clearCountry(this);
        idTypeList.clear();
        List<BrideRaDictQueryEntity.DictQueryInfo> infos = dictResult.getDictList();
        int length = infos.size();

        for (int i = 0; i < length; i++) {
            BrideRaDictQueryEntity.DictQueryInfo info = infos.get(i);
            String title = info.getDictName();
            String code = info.getDictValue();

            idTypeList.add(title);

            // Each stored row is the pair [display name, code].
            CountryDatabase.insertCountry(this, new Object[]{title, code});
        }
    }

    @Override
    public void onCertTypeDictResult(BrideRaDictQueryEntity dictResult) {
        // countryList is replaced, not appended, on every reply; only the names are kept.
        List<BrideRaDictQueryEntity.DictQueryInfo> infos = dictResult.getDictList();
        countryList.clear();
        int length = infos.size();

        for (int i = 0; i < length; i++) {
            String title = infos.get(i).getDictName();
            countryList.add(title);
        }
    }

    @Override
    public void onDictError(String code, String message) {
        // The server text is shown when present; an empty or null message falls back to a generic
        // text, and the other failure callbacks follow the same pattern.
        if (!TextUtils.isEmpty(message)) {
            ToastUtils.showText(message);
        } else {
            ToastUtils.showText("服务器接口异常");
        }
    }

    @Override
    public void onReceiveResult(BrideRaReceiveResultEntity receiveEntity) {
        // Both success callbacks share handleReceiveResult, so either reply triggers the same
        // user-info update and navigation.
        handleReceiveResult(receiveEntity);
    }

    @Override
    public void onReceiveDetailResult(BrideRaReceiveResultEntity receiveEntity) {
        handleReceiveResult(receiveEntity);
    }

    @Override
    public void onReceiveResultFailed(String errorCode, String errorMsg) {
        // Argument order matters: this callback gives (code, message), while handleResultError2
        // takes (message, code).
        handleResultError2(errorMsg, errorCode);
    }

    @Override
    public void onDictResultFailed(String errorCode, String errorMsg) {
        if (!TextUtils.isEmpty(errorMsg)) {
            ToastUtils.showText(errorMsg);
        } else {
            ToastUtils.showText("服务器接口异常");
        }
    }

    @Override
    public void onPaymentStatusFailed(String errorMsg, String errorCode) {
        if (!TextUtils.isEmpty(errorMsg)) {
            ToastUtils.showText(errorMsg);
        } else {
            ToastUtils.showText("服务器接口异常");
        }
    }

    @Override
    public void onUserPhoneFailed(String errorCode, String errorMsg) {
        if (!TextUtils.isEmpty(errorMsg)) {
            ToastUtils.showText(errorMsg);
        } else {
            ToastUtils.showText("服务器接口异常");
        }
    }

    @Override
    public void onUserPhoneResult(String userPhone) {
        phoneNumber = userPhone;
    }

    @Override
    public void onReceiveDetailFailed(String errorMsg, String errorCode) {
        // This callback already delivers (message, code), which matches handleResultError2
        // directly.
        handleResultError2(errorMsg, errorCode);
    }

    /**
     * Builds the payment-status query from the current form; the reply arrives in
     * onPaymentStatusResult.
     */
    @Override
    public void onCertifyStatusSuccess() {
        try {
            JSONObject signReqJson = new JSONObject();
            // getSubmitName and getSubmitCertNo substitute the stored real values when an echoed
            // field still contains '*'.
            signReqJson.put("userName", getSubmitName());
            signReqJson.put("userCertType", userCertType);
            signReqJson.put("userCertNo", getSubmitCertNo());
            presenter.fetchPaymentStatus(BrideRaReceiveActivity.this, signReqJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPaymentStatusResult(String paymentStatus, String orderStatus) {
        // Only orderStatus "0" continues. There, paymentStatus "0" goes straight to
        // requestFillInfo and "1" asks for confirmation first. orderStatus "1" shows a dialog
        // whose button closes the screen, and any other combination does nothing.
        if ("0".equals(orderStatus)) {
            if ("0".equals(paymentStatus)) {
                requestFillInfo();
            } else if ("1".equals(paymentStatus)) {
                AlertDialogs.createPopupDialog(this, "系统检测到您已申领数字身份，他人代领操作执行后，将关闭该身份的付款功能，是否继续？", true, "确定", "取消", true, new AlertDialogs.ConfirmCancelListener() {
                    @Override
                    public void onConfirm() {
                        requestFillInfo();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        } else if ("1".equals(orderStatus)) {
            // The message is split across two strings passed as the dialog's two text arguments.
            AlertDialogs.showTwoButtonDialog(this, "系统检测到当前身份还有未支付订", "单，暂不支持他人身份代领", "关闭", false, new AlertDialogs.ConfirmCancelListener() {
                @Override
                public void onConfirm() {
                    finish();
                }

                @Override
                public void onCancel() {

                }
            });
        }
    }

    @Override
    public void onCertNoValid() {
        // When frozen is set, the certify-status request is sent instead of starting the face
        // step; otherwise the face step starts right away.
        if (frozen) {
            try {
                JSONObject reqJson = new JSONObject();
                // openIdMain is the logged-in account's openId, while the certificate fields are
                // the values from the form.
                reqJson.put("openIdMain", AppConfig2.userInfo.getOpenId());
                reqJson.put("userCertNo", getSubmitCertNo());
                reqJson.put("userCertType", userCertType);
                reqJson.put("userName", getSubmitName());
                reqJson.put("deviceId", DeviceUtils.getDeviceId(this));

                presenter.fetchCertifyStatus(BrideRaReceiveActivity.this, reqJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            requestFillInfo();
        }
    }

    @Override
    public String getReceiveNationality() {
        return nationality;
    }

    @Override
    public String getReceiveName() {
        String dictName = usernameEdit.getText().toString().trim();
        return dictName;
    }

    @Override
    public int getReceiveCertType() {
        return userCertType;
    }

    @Override
    public String getReceiveCertNo() {
        // Normalised by trimming, upper-casing and then removing every space, so " ab 12 c "
        // becomes "AB12C". Most request builders read the number through here.
        String idNum = idNumEdit.getText().toString().trim().toUpperCase();
        idNum = idNum.replace(" ", "");
        return idNum;
    }

    private String getSubmitName() {
        String name = usernameEdit.getText().toString().trim();
        // Focusing a starred field clears it and the filter then blocks '*'. So a field still
        // containing '*' holds the prefilled text, and the real name stored in userInfo is sent
        // instead.
        if ("receive_echo".equals(receiveTag) && name.contains("*")) {
            return userInfo.getUserName().trim();
        }
        return name;
    }

    private String getSubmitCertNo() {
        // Same substitution for the number. The stored value is trimmed and upper-cased but does
        // not go through getReceiveCertNo's space removal.
        if ("receive_echo".equals(receiveTag) && idNumEdit.getText().toString().trim().contains("*")) {
            return userInfo.getCertNo().trim().toUpperCase();
        }
        return getReceiveCertNo();
    }

    @Override
    public String getReceiveBirthDate() {
        String birthDate1 = birthDate;
        return birthDate1;
    }

    @Override
    public String getReceiveGender() {
        return gender;
    }

    @Override
    public String getReceiveExpiryDate() {
        return expiryDate;
    }

    @Override
    public void setListeners() {
        nextButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        idTypeLayout.setOnClickListener(this);
        countryLayout.setOnClickListener(this);

        // Focusing a prefilled starred field empties it so the whole value must be retyped, and
        // installs a filter that rejects any input containing '*'.
        usernameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (usernameEdit.getText().toString().trim().contains("*")) {
                        usernameEdit.setText("");
                    }
                    addAsteriskFilter(usernameEdit);
                }
            }
        });

        idNumEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (idNumEdit.getText().toString().trim().contains("*")) {
                        idNumEdit.setText("");
                    }
                    addAsteriskFilter(idNumEdit);
                }
            }
        });

        // Each edit revalidates the form; only afterTextChanged is used.
        usernameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshNextButton();
            }
        });

        idNumEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshNextButton();
            }
        });

        // The three extra rows share the single onPerfectClick handler with the buttons above.
        expiryLayout.setOnClickListener(this);
        birthLayout.setOnClickListener(this);
        genderLayout.setOnClickListener(this);
    }

    @Override
    public void setupImmersiveBar() {
        // The immersive settings are stored before super applies them.
        setImmersiveConfig(true, R.id.xaid_status_view, R.color.xaidColorTransparent, false, true);
        super.setupImmersiveBar();

        nextButton = (TextView) findViewById(R.id.receive_tv_next);
        backButton = (ImageView) findViewById(R.id.receive_iv_back);
        idTypeArrow = (ImageView) findViewById(R.id.receive_iv_id_type_right);
        usernameEdit = (EditText) findViewById(R.id.receive_et_username);
        idNumEdit = (EditText) findViewById(R.id.receive_et_id_num);
        idTypeText = (TextView) findViewById(R.id.receive_tv_id_type);
        countryText = (TextView) findViewById(R.id.receive_tv_country_type);
        expiryDateText = (TextView) findViewById(R.id.receive_tv_card_expiry_date);
        birthDateText = (TextView) findViewById(R.id.receive_tv_birth_date);
        genderText = (TextView) findViewById(R.id.receive_tv_gender);

        idTypeLayout = (LinearLayout) findViewById(R.id.ll_receive_id_type);
        countryLayout = (LinearLayout) findViewById(R.id.ll_receive_country);
        cardNoLayout = (LinearLayout) findViewById(R.id.ll_receive_card_no);
        twoLevelLayout = (LinearLayout) findViewById(R.id.ll_receive_content_two_level);
        expiryLayout = (LinearLayout) findViewById(R.id.ll_receive_card_expiry_date);
        birthLayout = (LinearLayout) findViewById(R.id.ll_receive_birth_date);
        genderLayout = (LinearLayout) findViewById(R.id.ll_receive_gender);

        tipLayout = (LinearLayout) findViewById(R.id.ll_receive_tip_msg);
        tipMsgText = (TextView) findViewById(R.id.tv_receive_tip_msg);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        // Pushes the back button down by the status bar height, below the area the immersive setup
        // leaves transparent.
        layoutParams.setMargins(0, DimensionUtil.getStatusBarHeight((Context) this), 0, 0);
        backButton.setLayoutParams(layoutParams);
    }

    private void refreshNextButton() {
        boolean valid = true;

        // Starts from the unclickable background and switches to the clickable one only when every
        // check for the chosen type passes.
        nextButton.setBackground(getResources().getDrawable(R.drawable.xaid_shape_unclick_btn_color_bg));
        // These fields are cached here and later read by the request builders, so each change must
        // pass through this method before submitting. The text watchers, popups and date picker
        // all call it.
        idType = idTypeText.getText().toString().trim();
        expiryDate = expiryDateText.getText().toString().trim();
        birthDate = birthDateText.getText().toString().trim();
        gender = genderText.getText().toString().trim();
        String country = countryText.getText().toString().trim();

        if (TextUtils.isEmpty(idType)) {
            valid = false;

        } else {
            // For the resident card the number row is shown and the two-level row is hidden; type
            // 1 then needs only a number besides the name.
            if ("居民身份证".equals(idType)) {
                cardNoLayout.setVisibility(View.VISIBLE);
                twoLevelLayout.setVisibility(View.GONE);

                userCertType = 1;

                if (TextUtils.isEmpty(getReceiveCertNo())) {
                    valid = false;
                }

            } else if ("港澳居民来往内地通行证".equals(idType) || "台湾居民来往大陆通行证".equals(idType) || "外国人永久居留身份证".equals(idType)) {
                // For the three pass types both rows are shown, and the number, country, expiry
                // date, birth date and gender must all be filled; the first empty one fails
                // validation.
                cardNoLayout.setVisibility(View.VISIBLE);
                twoLevelLayout.setVisibility(View.VISIBLE);

                // Example: choosing "台湾居民来往大陆通行证" sets userCertType to 511.
                if ("港澳居民来往内地通行证".equals(idType)) {
                    userCertType = 516;
                } else if ("台湾居民来往大陆通行证".equals(idType)) {
                    userCertType = 511;
                } else {
                    userCertType = 553;
                }

                if (TextUtils.isEmpty(getReceiveCertNo())) {
                    valid = false;

                } else if (TextUtils.isEmpty(country)) {
                    valid = false;

                } else if (TextUtils.isEmpty(expiryDate)) {
                    valid = false;

                } else if (TextUtils.isEmpty(birthDate)) {
                    valid = false;

                } else if (TextUtils.isEmpty(gender)) {
                    valid = false;
                }

            } else if ("其他".equals(idType)) {
                // "其他" hides both rows and sets type 3, so only the name is required.
                cardNoLayout.setVisibility(View.GONE);
                twoLevelLayout.setVisibility(View.GONE);
                userCertType = 3;
            }

            // A name is required for every non-empty type, including labels that match none of the
            // branches above.
            if (TextUtils.isEmpty(usernameEdit.getText().toString().trim())) {
                valid = false;
            }
        }

        if (valid) {
            nextButton.setBackground(getResources().getDrawable(R.drawable.xaid_shape_click_btn_color_bg));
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
    public int getLayoutId() {
        return R.layout.xaid_activity_digital_identity_receive;
    }

    @Override
    public IdentityQueryPresenter createPresenter() {
        return new IdentityQueryPresenter();
    }

    /**
     * initIntentData reads the intent extras and sets frozen and szsfLevel, which the checks below
     * depend on. It also writes to views that setupImmersiveBar binds.
     */
    @Override
    public void onCreate2(Bundle savedInstanceState) {
        initIntentData();
        // mPermissionHelper exists only on M and later, and requestPermissions checks the SDK
        // level again before using it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mPermissionHelper = new PermissionHelper();
        }
        requestPermissions();

        // The SDK client is created once here and reused by submitVerify and submitBidApply; appId
        // and orgId come from the application for those same calls.
        ctidAuthService = new CtidAuthService(this);
        appId = XaidApplication.ctidAppId;
        orgId = XaidApplication.ctidOrgId;

        // The phone number is fetched only for level updates, and its reply fills phoneNumber for
        // the message-code screen.
        if ("levelUpdateEvent".equals(fromTag)) {
            try {
                JSONObject reqJson = new JSONObject();
                reqJson.put("openId", AppConfig2.userInfo.getOpenId());
                presenter.fetchUserPhone(this, reqJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Because fromTag must be "receiveEvent" or "quickLogin", the level-update clause is
        // always true here, so the effective rule is: not frozen and one of those two tags. For
        // example, quickLogin with frozen false fetches the certificate-type dictionary, while a
        // level update never does.
        if ((!frozen && (!"levelUpdateEvent".equals(fromTag) || szsfLevel != 2)) && ("receiveEvent".equals(fromTag) || "quickLogin".equals(fromTag))) {
            try {
                JSONObject reqJson = new JSONObject();
                reqJson.put("dictType", "user_cert_type");

                presenter.fetchDictList(this, true, true, reqJson, null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void initIntentData() {
        fromTag = getIntent().getStringExtra("isFrom");
        receiveTag = getIntent().getStringExtra("receiveTag");
        // Read once here. Later code uses these copies, although some methods reread
        // AppConfig2.verifyEnabled directly.
        szsfLevel = AppConfig2.userInfo.getSzsfLevel();
        frozen = AppConfig2.verifyEnabled;
        userInfo = AppConfig2.userInfo;
        String username = userInfo.getUserName();

        if ("receive_echo".equals(receiveTag)) {
            tipLayout.setVisibility(View.VISIBLE);
            // Styles the tip text from character 15 to its end with XaidStyleSpan and enables link
            // movement; the tip text must be at least 15 characters long.
            SpannableStringBuilder stylePrompt = new SpannableStringBuilder(tipMsgText.getText().toString());
            stylePrompt.setSpan(new XaidStyleSpan(0), 15, tipMsgText.getText().toString().length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tipMsgText.setText(stylePrompt);
            tipMsgText.setMovementMethod(LinkMovementMethod.getInstance());

            // With a stored name, the echo form is prefilled from getEnUserName and
            // getEnUserCertNo and the type is set to the resident card. Without one, those fields
            // keep whatever the layout gave them.
            if (!TextUtils.isEmpty(username))
              {
                usernameEdit.setText(userInfo.getEnUserName());
                usernameEdit.setEnabled(true);
                usernameEdit.setClickable(true);

                idNumEdit.setText(userInfo.getEnUserCertNo());
                idTypeText.setText("居民身份证");
            } else {
                usernameEdit.setEnabled(true);
                usernameEdit.setClickable(true);
            }

            idNumEdit.setEnabled(true);
            idNumEdit.setClickable(true);
            idTypeArrow.setVisibility(View.VISIBLE);
            idTypeLayout.setEnabled(true);
            idTypeLayout.setClickable(true);
        } else {
            tipLayout.setVisibility(View.GONE);

            usernameEdit.setText("");
            usernameEdit.setEnabled(true);
            usernameEdit.setClickable(true);

            // Frozen sessions and level-2 upgrades are pinned to the resident card: the arrow is
            // hidden and the row is disabled, so showIdTypePopup is not reached by a tap.
            if (frozen || ("levelUpdateEvent".equals(fromTag) && szsfLevel == 2)) {
                idTypeArrow.setVisibility(View.GONE);
                idTypeText.setText("居民身份证");
                idTypeLayout.setEnabled(false);
                idTypeLayout.setClickable(false);
            } else {
                idTypeArrow.setVisibility(View.VISIBLE);
                idTypeLayout.setEnabled(true);
                idTypeLayout.setClickable(true);
            }

            idNumEdit.setText("");
            idNumEdit.setEnabled(true);
            idNumEdit.setClickable(true);
        }

        // Validates once so the button background and userCertType reflect the prefilled state.
        refreshNextButton();
    }

    private void addAsteriskFilter(final EditText editText) {
        // setFilters replaces the EditText's filter array, so calling this on every focus does not
        // stack filters. Returning "" drops the whole inserted chunk when it contains '*', so
        // pasting "A*B" inserts nothing; returning null keeps the input unchanged.
        editText.setFilters(new InputFilter[] { new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                Pattern pattern = Pattern.compile("[*]");
                Matcher matcher = pattern.matcher(source.toString());
                if (matcher.find()) {
                    return "";
                } else {
                    return null;
                }
            }
        } });
    }

    private void showIdTypePopup(int szsfLevel) {
        final List<String> types = new ArrayList<>();
        // The resident card is always offered. Which other labels follow depends on
        // BrideRaReceiveHelper.mFlag, then on userInfo's bid status, then on the level.
        types.add("居民身份证");

        if ("quickLogin".equals(BrideRaReceiveHelper.mFlag)) {
            types.add("港澳居民来往内地通行证");
            types.add("台湾居民来往大陆通行证");
            types.add("外国人永久居留身份证");

        } else {
            // An empty or "0" bid status offers all five labels. With "1", level 0 offers all
            // five, level 3 offers four (no "其他"), and any other level leaves only the resident
            // card; an unrecognised status also leaves only the resident card.
            if (TextUtils.isEmpty(userInfo.getSzsfBidStatus())) {
                types.add("港澳居民来往内地通行证");
                types.add("台湾居民来往大陆通行证");
                types.add("外国人永久居留身份证");
                types.add("其他");

            } else if ("0".equals(userInfo.getSzsfBidStatus())) {
                types.add("港澳居民来往内地通行证");
                types.add("台湾居民来往大陆通行证");
                types.add("外国人永久居留身份证");
                types.add("其他");
            } else if ("1".equals(userInfo.getSzsfBidStatus())) {
                if (szsfLevel == 0) {
                    types.add("港澳居民来往内地通行证");
                    types.add("台湾居民来往大陆通行证");
                    types.add("外国人永久居留身份证");
                    types.add("其他");
                } else if (szsfLevel == 3) {
                    types.add("港澳居民来往内地通行证");
                    types.add("台湾居民来往大陆通行证");
                    types.add("外国人永久居留身份证");
                }
            }
        }

        // Built once, with its listener bound at that time, and reused on every later open.
        if (idTypePopup == null) {
            idTypePopup = new IdTypePopup(this);
            idTypePopup.setOnItemClickListener(new IdTypePopup.OnIdTypeSelectedListener() {

                @Override
                public void onSelected(View view, String title) {
                    int viewId = view.getId();
                    if (viewId == R.id.iv_popwindow_close) {
                        idTypePopup.dismiss();
                        refreshNextButton();

                    } else if (viewId == R.id.tv_popwindow_sure) {
                        // Confirming writes the label, and refreshNextButton then derives
                        // userCertType and the row visibility from it.
                        idTypeText.setText(title);
                        idTypePopup.dismiss();

                        if ("港澳居民来往内地通行证".equals(title) || "台湾居民来往大陆通行证".equals(title) || "外国人永久居留身份证".equals(title)) {
                         // For a pass type, the country dictionary is fetched only while
                         // idTypeList is still empty, so repeated selections do not refetch once a
                         // reply has filled it.
                         if (idTypeList.size() <= 0) {
                                try {
                                    JSONObject reqJson = new JSONObject();
                                    reqJson.put("dictType", "country");

                                    presenter.fetchDictListAlt(BrideRaReceiveActivity.this, true, true, reqJson, null);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        refreshNextButton();
                    }
                }
            });
        }

        // The computed types list is used only for "levelUpdateEvent". The other two tags show
        // countryList from the dictionary reply, and any other fromTag keeps the popup's previous
        // items.
        if ("receiveEvent".equals(fromTag) || "quickLogin".equals(fromTag)) {
            idTypePopup.setItems(countryList);
        } else if ("levelUpdateEvent".equals(fromTag)) {
            idTypePopup.setItems(types);
        }
        idTypePopup.show();
    }

    private void showCountryPopup() {
        if (countryPopup == null) {
            countryPopup = new CountrySelectPopup(this);
            countryPopup.setOnItemClickListener(new CountrySelectPopup.OnCountrySelectedListener() {

                @Override
                public void onSelected(View view, String name, String code) {
                    int viewId = view.getId();
                    if (viewId == R.id.iv_popwindow_close) {
                        countryPopup.dismiss();
                        refreshNextButton();
                    } else if (viewId == R.id.tv_popwindow_sure) {
                        // The confirmed code becomes nationality and the name is shown; closing
                        // without confirming keeps the previous choice.
                        nationality = code;
                        countryText.setText(name);

                        countryPopup.dismiss();
                        refreshNextButton();
                    }
                }
            });
        }
        // Items are reset from idTypeList on every open, so a dictionary reply that arrived since
        // the last open is picked up.
        countryPopup.setCountries(idTypeList);
        countryPopup.show();
    }

    private DateTimeWheelDialog createDatePicker(String title, final TextView showText) {
        // The selectable range runs from 1900-01-01 to 2100-12-31, both at midnight hour and
        // minute; seconds and milliseconds keep the current time's values.
        Calendar calendarStart = Calendar.getInstance();
        calendarStart.set(Calendar.YEAR, 1900);
        calendarStart.set(Calendar.MONTH, 0);
        calendarStart.set(Calendar.DAY_OF_MONTH, 1);
        calendarStart.set(Calendar.HOUR_OF_DAY, 0);
        calendarStart.set(Calendar.MINUTE, 0);
        Date minDate = calendarStart.getTime();

        Calendar calendarEnd = Calendar.getInstance();
        calendarEnd.set(Calendar.YEAR, 2100);
        calendarEnd.set(Calendar.MONTH, 11);
        calendarEnd.set(Calendar.DAY_OF_MONTH, 31);
        calendarEnd.set(Calendar.HOUR_OF_DAY, 0);
        calendarEnd.set(Calendar.MINUTE, 0);
        Date maxDate = calendarEnd.getTime();

        DateTimeWheelDialog dateDialog = new DateTimeWheelDialog(this);
        dateDialog.show();
        dateDialog.setTitle(title);
        dateDialog.setMode(2);
        dateDialog.setNegativeButton("取消", null);
        dateDialog.setPositiveButton("确定", new DateTimeWheelDialog.DateSelectListener() {
            @Override
            public boolean onDateSelected(View v, Date date) {
                // The chosen date is written as text through DateFormatter, and refreshNextButton
                // copies that text into expiryDate or birthDate.
                showText.setText(DateFormatter.getInstance().format(date));
                refreshNextButton();
                return false;
            }
        });
        dateDialog.setDateRange(minDate, maxDate, true);

        // Preselect the date already shown, or today's day in January of the current year
        Calendar calendarSelect = Calendar.getInstance();
        String showDate = showText.getText().toString();
        if (TextUtils.isEmpty(showDate)) {
            calendarSelect.set(Calendar.YEAR, Calendar.getInstance().get(Calendar.YEAR));
            calendarSelect.set(Calendar.MONTH, 0);
            calendarSelect.set(Calendar.DAY_OF_MONTH, Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        } else {
            // Parsing expects three '-' separated numeric parts. For example, "2030-05-17" selects
            // year 2030, month index 4 and day 17.
            String[] dates = showDate.split("-");
            calendarSelect.set(Calendar.YEAR, Integer.parseInt(dates[0]));
            calendarSelect.set(Calendar.MONTH, Integer.parseInt(dates[1]) - 1);
            calendarSelect.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dates[2]));
        }
        dateDialog.setSelectedDate(calendarSelect.getTime());
        return dateDialog;
    }

    private void navigateToMain() {
        // firstEntry is consumed once, and the start time is stamped only when frozen is false.
        if (firstEntry) {
            firstEntry = false;
            if (!frozen) {
                AppConfig2.startTime = System.currentTimeMillis();
            }
        }

        Intent intent = new Intent(this, BrideRaMainActivity.class);
        // Opens the main screen at position 1 with the ctid from basicUniteApply, then closes this
        // form.
        intent.putExtra("position", 1);
        intent.putExtra("ctid", ctid);
        startActivity(intent);
        finish();
    }

    private void navigateToMsgCode(String userName, String userCertNo, boolean isInnerMsgCode, String jumpType, String updatePhoneNum) {
        // Unlike navigateToMain, the start time is stamped only when isInnerMsgCode is true, as on
        // the success paths, and not on the "1025" error path.
        if (firstEntry) {
            firstEntry = false;
            if (!frozen) {
                if (isInnerMsgCode) {
                    AppConfig2.startTime = System.currentTimeMillis();
                }
            }
        }

        Intent intent = new Intent(this, BrideRaReceiveMsgCodeActivity.class);
        intent.putExtra("userName", userName);
        intent.putExtra("bsn", bsn);
        intent.putExtra("ctid", ctid);
        intent.putExtra("userFaceImg", userFaceImg);

        intent.putExtra("isInnerMsgCode", isInnerMsgCode);
        intent.putExtra("jumpType", jumpType);
        intent.putExtra("updatePhoneNum", updatePhoneNum);
        intent.putExtra("idcardAuthData", idcardAuthData);
        // This userCertType extra is the displayed label text, not the numeric userCertType field.
        intent.putExtra("userCertType", idTypeText.getText().toString().trim());
        intent.putExtra("userCertNo", userCertNo);

        // Started for a result so that RESULT_OK from that screen also finishes this one in
        // onActivityResult.
        startActivityForResult(intent, MSG_CODE_REQUEST_CODE);
    }

    private void requestBasicUniteApply(boolean showLoading) {
        // receiveEvent or quickLogin gives "6001" for a pass type and "4001" otherwise.
        // levelUpdateEvent gives "7001" for a pass type and "7000" for the resident card. Any
        // other case keeps "4001", for example a level update with "其他".
        String bizCode = "4001";
        if ("receiveEvent".equals(fromTag) || "quickLogin".equals(fromTag)) {
            if ("港澳居民来往内地通行证".equals(idType) || "台湾居民来往大陆通行证".equals(idType) || "外国人永久居留身份证".equals(idType)) {
                bizCode = "6001";

            } else if ("居民身份证".equals(idType)) {
                bizCode = "4001";
            }

        } else if ("levelUpdateEvent".equals(fromTag)) {
            if ("港澳居民来往内地通行证".equals(idType) || "台湾居民来往大陆通行证".equals(idType) || "外国人永久居留身份证".equals(idType)) {
                bizCode = "7001";

            } else if ("居民身份证".equals(idType)) {
                bizCode = "7000";
            }
        }

     // showLoading is the firstEntry flag from the face step, passed through unchanged.
     BrideRaReceiveHelper.getInstance().basicUniteApply(BrideRaReceiveActivity.this, bizCode, showLoading, false, new BrideRaReceiveHelper.BasicUniteApplyCallBack() {
            @Override
            public void onBasicUniteApplySuccess(BrideRaReceiveBasicUniteApplyEntity basicUniteApplyResult) {
                // These three values must be stored before submitVerify or submitBidApply runs,
                // because both read them from the fields.
                bsn = basicUniteApplyResult.getBsn();
                randomNum = basicUniteApplyResult.getRandomNum();
                ctid = basicUniteApplyResult.getCtid();

                if (!TextUtils.isEmpty(ctid)) {
                    // Persisted only when non-empty, so an empty reply leaves the saved value
                    // untouched.
                    PreferenceHelper.getInstance().put("ctid", ctid, true);
                }

                if ("receiveEvent".equals(fromTag) || "quickLogin".equals(fromTag)) {
                    submitVerify();

                } else if ("levelUpdateEvent".equals(fromTag)) {
                    submitBidApply();
                }
            }

            @Override
            public void onBasicUniteApplyFail(String errorMsg, String errorCode) {
                if (!TextUtils.isEmpty(errorMsg)) {
                    ToastUtils.showText(errorMsg);
                } else {
                    ToastUtils.showText("服务器接口异常");
                }
            }
        });
    }

    private void submitVerify() {
        try {
            JSONObject reqData = new JSONObject();
            JSONObject bizRetainJson = new JSONObject();

            // openIdMain is added only when AppConfig2.verifyEnabled is set, and that flag is read
            // live here rather than from frozen.
            if (AppConfig2.verifyEnabled) {
                reqData.put("openIdMain", userInfo.getOpenId());
            }

            reqData.put("bsn", bsn);
            reqData.put("randomNum", randomNum);
            reqData.put("userCertType", userCertType);

            // Same '*' substitution as getSubmitName and getSubmitCertNo, written inline.
            if ("receive_echo".equals(receiveTag)) {
                if (usernameEdit.getText().toString().trim().contains("*")) {
                    reqData.put("userName", userInfo.getUserName().trim());
                } else {
                    reqData.put("userName", usernameEdit.getText().toString().trim());
                }

                if (idNumEdit.getText().toString().trim().contains("*")) {
                    reqData.put("userCertNo", userInfo.getCertNo().trim().toUpperCase());
                } else {
                    reqData.put("userCertNo", getReceiveCertNo());
                }
            } else {
                reqData.put("userCertNo", getReceiveCertNo());
                reqData.put("userName", usernameEdit.getText().toString().trim());
            }

            reqData.put("deviceId", DeviceUtils.getDeviceId(this));
            reqData.put("deviceName", DeviceUtils.getDeviceName());
            reqData.put("carrierTypeId", 1);

            // Pass types send nationality, plus expiry and birth dates with the dashes removed, so
            // "2030-05-17" becomes "20300517". Sex is "1" for "男" and "2" otherwise.
            if ("港澳居民来往内地通行证".equals(idType) || "台湾居民来往大陆通行证".equals(idType) || "外国人永久居留身份证".equals(idType)) {
                reqData.put("nationality", getReceiveNationality()); // 国籍
                reqData.put("expiryDate", expiryDate.replace("-", "")); // 证件有效期结束日期

                if ("男".equals(gender)) {
                    reqData.put("sex", "1");
                } else {
                    reqData.put("sex", "2");
                }
                reqData.put("birthDate", birthDate.replace("-", ""));

            } else if ("居民身份证".equals(idType)) {
                // For the resident card, the SDK builds idcardAuthData from randomNum and (ctid,
                // orgId, appId), and code 0 adds it to the request. A non-zero code shows a toast,
                // and the request below is still sent without that field.
                IctidAuthService.IdCardData authData = new IctidAuthService.IdCardData(ctid, orgId, appId);
                Result ctidResult = ctidAuthService.getEnrollmentIDCardData(randomNum, authData);

                String errorMsg = ctidResult.msg;
                int errorCode = ctidResult.code;
                idcardAuthData = (String) ctidResult.value;
                if (errorCode == 0) {
                    reqData.put("idcardAuthData", idcardAuthData);
                } else {
                    if (TextUtils.isEmpty(errorMsg)) {
                        ToastUtils.showText("认证控件接口异常");
                    } else {
                        ToastUtils.showText(errorMsg);
                    }
                }
            }

            bizRetainJson.put("userFaceImg", userFaceImg);

            // The face image travels in its own bizRetain object, apart from reqData.
            presenter.fetchReceiveDetail(BrideRaReceiveActivity.this, false, true, reqData, bizRetainJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void submitBidApply() {
        try {
            JSONObject reqData = new JSONObject();
            JSONObject bizRetainJson = new JSONObject();
            // Name and number go into a nested authApplyRetainData object here, while submitVerify
            // puts them at the top level.
            JSONObject authApplyRetainJson = new JSONObject();

            reqData.put("bsn", bsn);
            reqData.put("randomNum", randomNum);
            reqData.put("openId", AppConfig2.userInfo.getOpenId());
            reqData.put("deviceId", DeviceUtils.getDeviceId(this));
            reqData.put("deviceName", DeviceUtils.getDeviceName());
            reqData.put("carrierTypeId", 1);
            authApplyRetainJson.put("userName", usernameEdit.getText().toString().trim());
            authApplyRetainJson.put("userCertNo", getReceiveCertNo());

            if ("港澳居民来往内地通行证".equals(idType) || "台湾居民来往大陆通行证".equals(idType) || "外国人永久居留身份证".equals(idType)) {
                // bidType is "2" for the pass types and "1" for the resident card. For "其他",
                // neither bidType nor authApplyRetainData is added.
                reqData.put("bidType", "2");

                authApplyRetainJson.put("userCertType", userCertType);
                authApplyRetainJson.put("nationality", getReceiveNationality()); // 国籍
                authApplyRetainJson.put("expiryDate", expiryDate.replace("-", "")); // 证件有效期结束日期

                if ("男".equals(gender)) {
                    authApplyRetainJson.put("sex", "1");
                } else {
                    authApplyRetainJson.put("sex", "2");
                }

                authApplyRetainJson.put("birthDate", birthDate.replace("-", ""));

                reqData.put("authApplyRetainData", authApplyRetainJson);

            } else if ("居民身份证".equals(idType)) {
                reqData.put("authApplyRetainData", authApplyRetainJson);
                reqData.put("bidType", "1");

                // Same SDK call and failure handling as in submitVerify.
                IctidAuthService.IdCardData authData = new IctidAuthService.IdCardData(ctid, orgId, appId);
                Result ctidResult = ctidAuthService.getEnrollmentIDCardData(randomNum, authData);

                String errorMsg = ctidResult.msg;
                int errorCode = ctidResult.code;
                idcardAuthData = (String) ctidResult.value;
                if (errorCode == 0) {
                    reqData.put("idcardAuthData", idcardAuthData);
                } else {
                    if (TextUtils.isEmpty(errorMsg)) {
                        ToastUtils.showText("认证控件接口异常");
                    } else {
                        ToastUtils.showText(errorMsg);
                    }
                }
            }

            bizRetainJson.put("userFaceImg", userFaceImg);

            // Sent through fetchSignResult rather than fetchReceiveDetail, again with the face
            // image as bizRetain data.
            presenter.fetchSignResult(BrideRaReceiveActivity.this, false, true, reqData, bizRetainJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void handleReceiveResult(BrideRaReceiveResultEntity receiveEntity) {
        String openId = receiveEntity.getOpenId();
        LogUtils2.debug("LOG_BrideRa", "openId receive==" + openId);

        String certNo;
        String name;
        // Recomputes the name and number with the same '*' substitution used when sending, so the
        // stored values match what was submitted.
        if ("receive_echo".equals(receiveTag)) {
            if (usernameEdit.getText().toString().trim().contains("*")) {
                name = userInfo.getUserName().trim();
            } else {
                name = usernameEdit.getText().toString().trim();
            }

            if (idNumEdit.getText().toString().trim().contains("*")) {
                certNo = userInfo.getCertNo().trim().toUpperCase();
            } else {
                certNo = getReceiveCertNo();
            }

        } else {
            certNo = getReceiveCertNo();
            name = usernameEdit.getText().toString().trim();
        }

        int szsfLevel = receiveEntity.getSzsfLevel();
        // The display name is "**" plus the last character, so "ABC" becomes "**C"; the name must
        // be non-empty here.
        String enName = "**" + name.charAt(name.length() - 1);
        // With verifyEnabled, the result goes to the otherPerson fields with the level fixed at 1
        // and the flow ends on the main screen. Otherwise the user's own fields take the server's
        // level and the message-code screen follows.
        if (AppConfig2.verifyEnabled) {
            userInfo.setOtherPersonUserName(name);
            userInfo.setOtherPersonEnUserName(enName);
            userInfo.setOtherPersonOpenId(openId);
            userInfo.setOtherPersonCtid(ctid);
            userInfo.setOtherPersonCertNo(certNo);

            userInfo.setOtherPersonSzsfStatus("1");
            userInfo.setOtherPersonSzsfBidStatus("1");
            userInfo.setOtherPersonSzsfLevel(1);

            navigateToMain();
        } else {
            userInfo.setOpenId(openId);
            userInfo.setUserName(name);
            userInfo.setEnUserName(enName);
            userInfo.setCtid(ctid);
            userInfo.setCertNo(certNo);

            // EnUserCertNo is refreshed only when the number field still shows '*', and then from
            // the normalised field text.
            if (idNumEdit.getText().toString().trim().contains("*")) {
                userInfo.setEnUserCertNo(getReceiveCertNo());
            }

            userInfo.setSzsfStatus("1");
            userInfo.setSzsfBidStatus("1");
            userInfo.setSzsfLevel(szsfLevel);

            navigateToMsgCode(name, certNo, true, fromTag, phoneNumber);
        }
    }

    private void requestFillInfo() {
        try {
            JSONObject reqJson = new JSONObject();
            // processEn selects the face-configuration flow. receiveEvent uses one of two names
            // depending on frozen, quickLogin and levelUpdateEvent each have their own, and any
            // other tag leaves it null.
            String processEn = null;
            if ("receiveEvent".equals(fromTag)) {
                if (!frozen) {
                    processEn = "third-fill-information";
                } else {
                    processEn = "get-other-fill-information";
                }

            } else if ("quickLogin".equals(fromTag)) {
                processEn = "third-login-fill-information";

            } else if ("levelUpdateEvent".equals(fromTag)) {
                processEn = "upgrade-fill-information";
            }

            reqJson.put("processEn", processEn);

            FaceVerifier.getInstance().queryFaceConfig(BrideRaReceiveActivity.this, reqJson, new FaceVerifier.FaceResultCallback() {
                @Override
                public void onResult(boolean result, String faceImg, boolean firstEntry, String searchType, String wbAppId) {
                    if (result) {
                        userFaceImg = faceImg;
                        // Stored on the activity so that navigateToMain or navigateToMsgCode can
                        // consume it later.
                        BrideRaReceiveActivity.this.firstEntry = firstEntry;

                        // Frozen sessions always go to basicUniteApply; otherwise the tag and type
                        // decide. "其他" on receiveEvent or quickLogin skips basicUniteApply and
                        // submits directly, with no certificate number, bsn or randomNum.
                        if (frozen) {
                            requestBasicUniteApply(firstEntry);
                        } else {
                            if ("receiveEvent".equals(fromTag) || "quickLogin".equals(fromTag)) {
                                if ("居民身份证".equals(idType) || "港澳居民来往内地通行证".equals(idType) || "台湾居民来往大陆通行证".equals(idType) || "外国人永久居留身份证".equals(idType)) {
                                    requestBasicUniteApply(firstEntry);
                                } else if ("其他".equals(idType)) {
                                    try {
                                        JSONObject reqJson = new JSONObject();
                                        JSONObject signReqData = new JSONObject();
                                        reqJson.put("userCertType", userCertType);
                                        reqJson.put("userName", usernameEdit.getText().toString().trim());
                                        reqJson.put("deviceId", DeviceUtils.getDeviceId(BrideRaReceiveActivity.this));
                                        reqJson.put("deviceName", DeviceUtils.getDeviceName());
                                        reqJson.put("carrierTypeId", 1);

                                        signReqData.put("userFaceImg", userFaceImg);

                                        presenter.fetchReceiveDetail(BrideRaReceiveActivity.this, firstEntry, true, reqJson, signReqData);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else if ("levelUpdateEvent".equals(fromTag)) {
                                requestBasicUniteApply(firstEntry);
                            }
                        }
                    } else {
                        // When the face step fails, only SignVerifier's loading is dismissed and
                        // the form stays as it is.
                        SignVerifier.getInstance().dismissLoading();
                    }
                }
            }, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void handleResultError2(String errorMsg, String errorCode) {
        // An empty or null errorCode shows nothing, even when a message is present.
        if (!TextUtils.isEmpty(errorCode)) {
            // "1025" opens the message-code screen with isInnerMsgCode false. It uses the raw
            // field values without '*' substitution and leaves userInfo untouched.
            if ("1025".equals(errorCode)) {
                navigateToMsgCode(usernameEdit.getText().toString().trim(), getReceiveCertNo(), false, fromTag, phoneNumber);

            } else if ("1301".equals(errorCode)) {
                // For "1301", a level update or a verifyEnabled session only shows a toast;
                // otherwise the user may confirm an unfreeze request built from the current bsn.
                if ("levelUpdateEvent".equals(fromTag)) {
                    ToastUtils.showText("数字身份已冻结，请解冻后再操作");
                } else {
                    if (AppConfig2.verifyEnabled) {
                        ToastUtils.showText("数字身份已冻结，不允许代领");
                    } else {
                        AlertDialogs.createPopupDialog(this, "当前身份已冻结！是否解冻？", true, "解冻", "不解冻", true, new AlertDialogs.ConfirmCancelListener() {
                            @Override
                            public void onConfirm() {
                                try {
                                    JSONObject reqJson = new JSONObject();
                                    reqJson.put("bsn", bsn);
                                    reqJson.put("carrierTypeId", 1);
                                    reqJson.put("deviceId", DeviceUtils.getDeviceId(BrideRaReceiveActivity.this));
                                    reqJson.put("deviceName", DeviceUtils.getDeviceName());

                                    BrideRaReceiveHelper.getInstance().xidUnfreeze(BrideRaReceiveActivity.this, true, true, reqJson, null, new BrideRaReceiveHelper.XidUnfreezeCallBack() {

                                        @Override
                                        public void onXidUnfreezeSuccess(BrideRaReceiveResultEntity unfreezeResult) {
                                            // After unfreezing, the user's own fields are updated
                                            // as in the non-verify branch of handleReceiveResult,
                                            // but without ctid or certificate number. The
                                            // message-code screen then opens with isInnerMsgCode
                                            // true.
                                            String openId = unfreezeResult.getOpenId();
                                            int szsfLevel = unfreezeResult.getSzsfLevel();

                                            String userNameNow = usernameEdit.getText().toString().trim();
                                            String userCertNoNow = getReceiveCertNo();

                                            //解冻成功之后,保存数字身份信息
                                            if (userNameNow != null && userNameNow.length() > 0) {
                                                String enUserName = "**" + userNameNow.charAt(userNameNow.length() - 1);
                                                userInfo.setEnUserName(enUserName);
                                                userInfo.setUserName(userNameNow);
                                            } else {
                                                userInfo.setUserName("");
                                                userInfo.setEnUserName("");
                                            }

                                            userInfo.setOpenId(openId);
                                            userInfo.setSzsfStatus("1");
                                            userInfo.setSzsfBidStatus("1");
                                            userInfo.setSzsfLevel(szsfLevel);

                                            navigateToMsgCode(userNameNow, userCertNoNow, true, fromTag, phoneNumber);
                                        }

                                        @Override
                                        public void onXidUnfreezeFail(String errorMsg, String errorCode) {
                                            // Failures re-enter this method, so a repeated "1301"
                                            // offers the unfreeze dialog again.
                                            handleResultError2(errorMsg, errorCode);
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
                    }
                }

            } else {
                // Any other code shows the server message, or the generic text when the message is
                // empty.
                if (!TextUtils.isEmpty(errorMsg)) {
                    ToastUtils.showText(errorMsg);
                } else {
                    ToastUtils.showText("服务器接口异常");
                }
            }
        }
    }

}
