/*
 * Walks the user through opening a wallet account. The flow collects both sides of an identity
 * card as photos, the card's issue and expiry dates, a bank card number, a phone number and an SMS
 * code, then asks the presenter to open the account. initData sets up the agreement checkbox,
 * requests camera and storage permissions and queries the user's stored data. Presenter callbacks
 * fill in the name, masked ID number, saved photos and dates. Photos from the camera or gallery
 * are compressed and base64-encoded, and once both sides exist they go to OCR, whose reply fills
 * the dates. The verify-code button first sends full card details and later only resends, and the
 * open button is enabled only when every input is filled.
 */
package com.lorriren.xaid.module.receive.view.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorriren.xaid.R;
import com.lorriren.xaid.camera.dialog.TakePhotoDialog;
import com.lorriren.xaid.common.XaidApplication;
import com.lorriren.xaid.common.mvp.BaseEwalletActivity;
import com.lorriren.xaid.module.receive.bean.BrideRaAgreementEntity;
import com.lorriren.xaid.module.receive.bean.BrideRaBankCardEntity;
import com.lorriren.xaid.module.receive.bean.BrideRaIdCardMsgEntity;
import com.lorriren.xaid.module.receive.bean.BrideRaReceiveUserInfoEntity;
import com.lorriren.xaid.module.receive.bean.BrideRaUserEntity;
import com.lorriren.xaid.module.receive.bean.BrideRaWalletSendCodeEntity;
import com.lorriren.xaid.module.receive.view.dialog.DateTimeWheelDialog;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.lib.core.camera.PhotoCaptureHelper;
import sdk.lib.core.camera.decode.BitmapDecoder;
import camera.device.IntentExtras;
import app.api.endpoints.ApiEndpoints;
import app.api.endpoints.AppConfig2;
import app.core.lib.common.date.DateFormatter;
import app.permission.PermissionCallback;
import app.permission.PermissionHelper;
import ewallet.sdk.common.ui.image.BitmapUtils;
import app.core.common.lib.utils.image.ImageEncoder;
import app.logging.LogUtils2;
import app.logging.ToastUtils;
import ui.countdown.SmsCodeCountDown;
import image.compress2.CompressListener;
import image.compress2.CompressPredicate;
import image.compress2.ImageCompressor2;
import app.identity.auth.IdentityCache;
import app.bridera.wallet.BrideRaAccountPresenter;
import app.identity.callback.DigitalIdUserView;

/**
 * Acts both as the presenter's view and as the permission callback, so the fields below are shared
 * state read and written across many asynchronous callbacks rather than within a single call.
 */
public class BrideRaOpenEwalletActivity extends BaseEwalletActivity<DigitalIdUserView,BrideRaAccountPresenter> implements DigitalIdUserView, PermissionCallback {
    /** true：人像面*/
    boolean isFaceMode=true,isGuohuiMode=false,bankCardValid=false;
    private FrameLayout titleBackLayout;
    private TextView titleText;
    private ImageView faceImage,guohuiImage;
    private TextView ocrPromptText;
    private TextView ocrFaceButton,ocrGuohuiButton,invalidateTipText;
    private TextView nameText,idNoText,cardDateText,cardBankText,invalidateDateText,bankAgreementText;
    private EditText cardNoInput;
    private RelativeLayout cardDateLayout,invalidateDateLayout;
    private EditText phoneInput;
    private EditText verifyCodeInput;
    private Button verifyCodeButton;
    private TextView openWalletButton;
    /**
     * Each date dialog is built lazily on its first tap and reused afterwards, so its title, range
     * and initial selection are fixed when it is created.
     */
    private DateTimeWheelDialog cardDateDialog,invalidateDateDialog;

    
    private LinearLayout bankAgreementLayout;
    private CheckBox agreementCheckBox;

    /**
     * Set by onCardTypeQueried even when the card is rejected; submitBankCardInfo reads its type,
     * bank name and bank number.
     */
    private BrideRaBankCardEntity bankCard;
    /**
     * custName and idCardNo come from onUserLoaded. smsSendNo and corpSerno come from the code
     * callbacks, and an empty corpSerno means no first code has been sent, which routes
     * handleVerifyClick to the full send.
     */
    private String custName,idCardNo, smsSendNo, corpSerno;
    /** 正面图片base64 */
    String facePhoto = null;
    /** 反面图片base64 */
    String guohuiPhoto = null;

    /**
     * Sent as "type" in submitIdCardInfo; it starts as "0" and becomes "1" once onUserUpdated
     * restores a stored portrait photo.
     */
    String idCardType="0";
    /**
     * Created on the first countdown and reused for every resend; onDestroy cancels it and clears
     * it.
     */
    private SmsCodeCountDown countdownTimer;

    /**
     * Kept index-aligned with permissionPrompts, so an entry added here needs a matching prompt at
     * the same position.
     */
    private static final String[] requiredPermissions = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private static final String[] permissionPrompts = new String[]{
            "拍照权限，",
            "读取权限，",
            "写入权限，"
    };

    /**
     * Created in initData only on API level 23 and above.
     */
    private PermissionHelper permissionHelper;
    /**
     * True means permissions must still be requested before the camera or
     * gallery opens, and false means they can open directly. It becomes false when nothing is
     * denied or on grant, and true again on denial.
     */
    private boolean needsPermission = true;
    private BrideRaReceiveUserInfoEntity receiveUserInfo;
    /**
     * Holds "openCamera", "selectPhoto" or an empty string; onGranted replays this action after
     * permission is granted and then clears it.
     */
    private String pendingAction = "";
    /**
     * Side requested for the camera ("humanFace" or "nationalEmblem"), recorded so onGranted can
     * open the right capture mode.
     */
    private String pendingSide = "";
    /**
     * Latest OCR result. Whether it is null decides the last argument of openAccount and whether
     * onUserBankCardAdded saves the identity data before moving on.
     */
    BrideRaIdCardMsgEntity idCardInfo;
    /**
     * Copied from the launching intent's extras in initData; they steer which screen
     * onUserBankCardAdded builds next.
     */
    boolean isFromPayDesk=false,isFromTraffic=false,isNeedCharge=false;
    /**
     * Built in onUserBankCardAdded and started later by onOpenSuccess or onUserNotice.
     */
    Intent nextIntent;

    /**
     * buttonLocked is true while the countdown runs, which makes setVerifyButtonState ignore
     * changes. canSubmit caches the open button's enabled state. codeSent turns true after the
     * first successful code send.
     */
    boolean buttonLocked,canSubmit, codeSent;
    /**
     * Set when the verify button is tapped before the card number has been resolved, so that
     * onCardTypeQueried can carry on with the code request.
     */
    boolean pendingVerifyCode;

    @Override
    public void initData(Bundle savedInstanceState) {
        // Starts on the portrait side, matching the initial visibility that switchToFaceSide and
        // switchToGuohuiSide assume.
        titleText.setText(getString(R.string.xaid_open_zero_wallet));
        ocrFaceButton.setSelected(true);
        ocrGuohuiButton.setSelected(false);
        isFaceMode=true;isGuohuiMode=false;
        Intent intent = getIntent();
        isFromPayDesk = intent.getBooleanExtra("isFromPayDesk", false);
        isFromTraffic = intent.getBooleanExtra("isFromTraffic", false);
        isNeedCharge = getIntent().getBooleanExtra("isNeedCharge",false);
        // Source of the openId sent by submitOpenWallet and submitBankCardInfo.
        receiveUserInfo = AppConfig2.userInfo;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // The helper must exist before requestCameraPermissions runs below, because that
            // method uses it on the same API levels.
            permissionHelper = new PermissionHelper();
        }
        BrideRaAgreementEntity agreementEntity = IdentityCache.getInstance(XaidApplication.getContext()).getAgreement();
        if(agreementEntity != null) {
            // A wallet value of "0" hides the agreement row and pre-checks the box. Any other
            // value, or no cached agreement at all, shows the row unchecked so the user has to
            // agree.
            if("0".equals(agreementEntity.getWallet())) {
                bankAgreementLayout.setVisibility(View.GONE);
                agreementCheckBox.setChecked(true);
            } else {
                bankAgreementLayout.setVisibility(View.VISIBLE);
                agreementCheckBox.setChecked(false);
            }
        } else {
            bankAgreementLayout.setVisibility(View.VISIBLE);
            agreementCheckBox.setChecked(false);
        }

        requestCameraPermissions();
        queryOpenWalletInfo();
    }

    /**
     * On API 23+ it shows the system request (code 124) only if some permission is denied;
     * otherwise, and on older versions, it marks permissions as available so camera and gallery
     * open directly.
     */
    public void requestCameraPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (permissionHelper.hasAnyDenied(requiredPermissions)) {
                permissionHelper.requestPermissions(this, 124, requiredPermissions, permissionPrompts);
            }else{
                needsPermission=false;
            }
        }else{
            needsPermission=false;
        }
    }

    /**
     * Replays the action saved by chooseIdCardSide or pickPhotoFromGallery. Camera mode 2 is the
     * emblem side and 1 the portrait side, matching the request codes handled in onActivityResult.
     */
    @Override
    public void onGranted(int requestCode) {
        LogUtils2.debug("mEventType="+pendingAction);
        needsPermission = false;
        LogUtils2.debug("请求权限成功:" + requestCode);
        if ("openCamera".equals(pendingAction)) {
            if ("nationalEmblem".equals(pendingSide)) {
                PhotoCaptureHelper.getInstance().openCamera(this, 2);
            } else if ("humanFace".equals(pendingSide)) {
                PhotoCaptureHelper.getInstance().openCamera(this, 1);
            }
            // pendingSide is cleared only on the camera path, while pendingAction is cleared for
            // every grant.
            pendingSide = "";
        } else if ("selectPhoto".equals(pendingAction)) {
            PhotoCaptureHelper.getInstance().openGallery(this);
        }
        pendingAction = "";
    }

    @Override
    public void onDenied(int requestCode, String[] permissions, String[] denyMsgs) {
        // Points the user to settings with the denial messages; keeping needsPermission true makes
        // the next camera or gallery tap request again.
        permissionHelper.showSettingsDialog(this, requestCode, denyMsgs);
        needsPermission = true;
    }

    @Override
    public void onUserCodeSent(BrideRaWalletSendCodeEntity sendCodeEntity) {
        // Storing corpSerno switches later verify taps to the resend path, and codeSent is one of
        // the conditions checked by updateSubmitState.
        smsSendNo = sendCodeEntity.getSmsSendNo();
        corpSerno = sendCodeEntity.getCorpSerno();
        codeSent = true;
        startCountdown();
    }

    @Override
    public void onOpenSuccess() {
        // nextIntent is prepared in onUserBankCardAdded before this success callback uses it.
        startActivity(nextIntent);
        finish();
    }

    @Override
    public void onPerfectClick(final View v, boolean isFastClick) {
        int id = v.getId();
        // Repeated fast taps are dropped before any dispatch, which prevents duplicate dialogs and
        // duplicate network requests.
        if(isFastClick){
            return ;
        }
        if (id == R.id.fl_title_back) {
            finish();
        } else if (id == R.id.xaid_iv_idcard_face) {
            showTakePhotoDialog("humanFace");
        } else if (id == R.id.xaid_iv_idcard_guohui) {
            showTakePhotoDialog("nationalEmblem");
        } else if (id == R.id.xaid_btn_ocr_idcard_face) {
            //人像面
            switchToFaceSide();
        } else if (id == R.id.xaid_btn_ocr_idcard_guohui) {
            //国徽面
            switchToGuohuiSide();
        } else if (id == R.id.xaid_rl_card_date) {
            if (cardDateDialog == null) {
                cardDateDialog = createCardDateDialog("请选择身份证签发日期");
            }
            cardDateDialog.show();
        } else if (id == R.id.xaid_rl_card_invalidate_date) {
            if (invalidateDateDialog == null) {
                invalidateDateDialog = createInvalidateDateDialog("请选择身份证失效日期");
            }
            invalidateDateDialog.show();
        } else if (id == R.id.xaid_tv_verify_code_btn) {

            // An empty bank label means the current card number has not been resolved, since any
            // edit clears it. The lookup runs first, and pendingVerifyCode lets onCardTypeQueried
            // continue to handleVerifyClick if the card is accepted.
            if (TextUtils.isEmpty(cardBankText.getText().toString())) {
                pendingVerifyCode = true;
                queryBankCard(cardNoInput.getText().toString().trim());
            } else {
                handleVerifyClick();
            }
        } else if (id == R.id.xaid_tv_bank_agreement) {
            Intent intent = new Intent(this, BrideRaWebviewActivity.class);
            intent.putExtra("webviewUrl", ApiEndpoints.walletProtocolH5);
            intent.putExtra("webviewTitle", "个人银行结算账户管理协议");
            intent.putExtra("isShowTopBar", true);
            startActivity(intent);
        } else if (id == R.id.xaid_btn_open_wallet) {
            // The checkbox is the only gate here; submitOpenWallet then checks the card, the first
            // code send, the phone and the code itself.
            if (agreementCheckBox.isChecked()) {
                submitOpenWallet();
            } else {
                ToastUtils.show("请先勾选并同意《个人银行结算账户管理协议》");
            }
        }
    }

    private void handleVerifyClick() {
        // Without corpSerno the first code is requested with the full card and identity data; once
        // it exists, only a resend keyed by corpSerno is needed.
        if (TextUtils.isEmpty(corpSerno)) {
            submitBankCardInfo();
        } else {
            requestVerifyCode();
        }
    }

    @Override
    public BrideRaAccountPresenter createPresenter() {
        return new BrideRaAccountPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.xaid_activity_digital_identity_open_ewallet_layout;
    }

    @Override
    public void initListener() {
        titleBackLayout.setOnClickListener(this);
        faceImage.setOnClickListener(this);
        guohuiImage.setOnClickListener(this);
        ocrFaceButton.setOnClickListener(this);
        ocrGuohuiButton.setOnClickListener(this);
        invalidateDateLayout.setOnClickListener(this);
        cardDateLayout.setOnClickListener(this);
        verifyCodeButton.setOnClickListener(this);
        bankAgreementText.setOnClickListener(this);
        openWalletButton.setOnClickListener(this);
        // The card number is looked up when the field loses focus, so leaving it empty produces
        // the "enter card number" toast.
        cardNoInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean b) {
                if(!b){
                    queryBankCard(cardNoInput.getText().toString().trim());
                }
            }
        });
        cardNoInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any edit invalidates the previous lookup. Clearing the label also forces the
                // next verify tap to look the card up again and makes updateSubmitState treat the
                // form as incomplete.
                bankCardValid = false;
                cardBankText.setText("");
            }
        });
        agreementCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The checkbox, phone and code inputs re-evaluate the open button on every change.
                updateSubmitState();
            }
        });
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitState();
            }
        });
        verifyCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitState();
            }
        });
    }

    @Override
    public void initImmersiveBar() {
        // The views are bound here, not in initData; initData and initListener use these fields
        // without null checks.
        setImmersiveConfig(true, R.id.xaid_status_view, R.color.xaidColorTransparent);
        super.initImmersiveBar();
        titleBackLayout = (FrameLayout) findViewById(R.id.fl_title_back);
        titleText = (TextView) findViewById(R.id.toolbar_title);
        faceImage = (ImageView) findViewById(R.id.xaid_iv_idcard_face);
        guohuiImage = (ImageView) findViewById(R.id.xaid_iv_idcard_guohui);
        ocrPromptText = (TextView) findViewById(R.id.xaid_tv_ocr_prompt);
        ocrFaceButton = (TextView) findViewById(R.id.xaid_btn_ocr_idcard_face);
        ocrGuohuiButton = (TextView) findViewById(R.id.xaid_btn_ocr_idcard_guohui);
        nameText = (TextView) findViewById(R.id.xaid_tv_name);
        idNoText = (TextView) findViewById(R.id.xaid_tv_no);
        cardDateLayout = (RelativeLayout) findViewById(R.id.xaid_rl_card_date);
        cardDateText = (TextView) findViewById(R.id.xaid_tv_card_date);
        invalidateDateLayout = (RelativeLayout) findViewById(R.id.xaid_rl_card_invalidate_date);
        invalidateDateText = (TextView) findViewById(R.id.xaid_tv_invalidate_card_date);
        invalidateTipText = (TextView)findViewById(R.id.xaid_tv_invalidated_card_date_prompt);
        phoneInput = (EditText) findViewById(R.id.xaid_et_phone);
        verifyCodeInput = (EditText) findViewById(R.id.xaid_et_verify_code);
        verifyCodeButton = (Button) findViewById(R.id.xaid_tv_verify_code_btn);
        agreementCheckBox = (CheckBox) findViewById(R.id.xaid_checkbox);
        bankAgreementText = (TextView) findViewById(R.id.xaid_tv_bank_agreement);
        bankAgreementLayout = (LinearLayout) findViewById(R.id.xaid_Ll_bank_agreement);
        openWalletButton = (TextView) findViewById(R.id.xaid_btn_open_wallet);
        cardNoInput = (EditText) findViewById(R.id.xaid_et_card);
        cardBankText = (TextView) findViewById(R.id.xaid_tv_card_bank);
        // canSubmit is still false at this point, so the open button starts disabled with the
        // light background.
        refreshSubmitButton();
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 18 results are handed back to PhotoCaptureHelper only when they succeed and carry
        // data.
        if (18 == requestCode) {
            if (Activity.RESULT_OK == resultCode && data != null) {
                PhotoCaptureHelper.getInstance().handleResult(this, data);
            }
        } else if (17 == requestCode) {
            // A gallery-style result with code 17 is processed as code 17, which
            // handleSelectedPhoto resolves through currentPhotoType.
            if (1 == resultCode && data != null) {
                String cardNoResult = IntentExtras.getImagePath(data);
                if (!TextUtils.isEmpty(cardNoResult)) {
                    handleSelectedPhoto(cardNoResult, requestCode);
                }
            }
        } else if (2 == requestCode) {
            String cardNoResult = IntentExtras.getImagePath(data);
            if (!TextUtils.isEmpty(cardNoResult) && 17 == resultCode) {
                handleSelectedPhoto(cardNoResult, requestCode);
            }
        } else if (1 == requestCode) {
            String cardNoResult = IntentExtras.getImagePath(data);
            if (!TextUtils.isEmpty(cardNoResult) && 17 == resultCode) {
                handleSelectedPhoto(cardNoResult, requestCode);
            }
        }
    }

    private void pickPhotoFromGallery() {
        // When permission is still needed, the gallery request is parked in pendingAction and
        // replayed by onGranted.
        if(!needsPermission) {
            PhotoCaptureHelper.getInstance().openGallery(this);
        }else{
            pendingAction = "selectPhoto";
            requestCameraPermissions();
        }
    }

    /**
     * Compresses at quality 100, skipping empty paths and GIF files, then decodes the output. The
     * decoded bitmap is shown as a preview and stored as base64 for the side chosen by
     * requestCode. With 17 the side comes from currentPhotoType, so a value other than the two
     * known sides does nothing.
     */
    private void handleSelectedPhoto(String filePath, final int requestCode){
        ImageCompressor2.with(BrideRaOpenEwalletActivity.this)
                .load(filePath)
                .setQuality(100)
                .filter(new CompressPredicate() {
                    @Override
                    public boolean accept(String path) {
                        return !TextUtils.isEmpty(path)
                                && !(path.toLowerCase().endsWith(".gif"));
                    }
                })
                .setListener(new CompressListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(File file) {
                        LogUtils2.verbose("file==");
                        Bitmap selectedPhoto =BitmapDecoder.with(BrideRaOpenEwalletActivity.this).decode(file);
                        // A file that fails to decode leaves the stored photos and the preview
                        // unchanged.
                        if(selectedPhoto==null){
                            return ;
                        }
                        // 2：国徽面 1：人像面 17：按当前选择的面处理
                        if(2 == requestCode){
                            showGuohuiPreview(selectedPhoto);
                            guohuiPhoto = ImageEncoder.toBase64(selectedPhoto);
                            // uploadIdCardImages is called after every photo but returns early
                            // until both sides are set. For example, a first portrait photo only
                            // stores facePhoto, and the later emblem photo then triggers OCR.
                            uploadIdCardImages();
                        }else if(1 == requestCode){
                            showFacePreview(selectedPhoto);
                            facePhoto = ImageEncoder.toBase64(selectedPhoto);
                            uploadIdCardImages();
                        }else if(17 ==requestCode){
                            if(TextUtils.equals(currentPhotoType,"nationalEmblem")){
                                showGuohuiPreview(selectedPhoto);
                                guohuiPhoto=ImageEncoder.toBase64(selectedPhoto);
                                uploadIdCardImages();
                            }else if(TextUtils.equals(currentPhotoType,"humanFace")){
                                showFacePreview(selectedPhoto);
                                facePhoto=ImageEncoder.toBase64(selectedPhoto);
                                uploadIdCardImages();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                })
                .launch();
    }

    private void queryOpenWalletInfo() {
        // The same openId body is sent to both queries. A JSONException is only printed, and the
        // queries are still sent.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("openId", userInfo.getOpenId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        presenter.queryUserByMobile(this, jsonObject);
        presenter.queryUserInfo(this, jsonObject);
    }

    @Override
    public void onIdCardMessage(BrideRaIdCardMsgEntity idCardMessageEntity) {
        // idCardInfo is stored before the number check, so even a mismatching OCR result later
        // affects submitOpenWallet and onUserBankCardAdded.
        idCardInfo = idCardMessageEntity;
        String txt = idCardMessageEntity.getCertNo();
        // idCardNo comes from onUserLoaded and may still be null here. If the OCR number differs,
        // the dates stay unchanged.
        if(!TextUtils.equals(idCardNo, txt)){
            ToastUtils.show("请上传正确的身份证正反面");
            return ;
        }
        // A validity string shaped like "yyyyMMdd-yyyyMMdd" becomes two "yyyy-MM-dd" strings; any
        // other number of parts returns null and leaves the dates untouched.
        String[] cardDate = formatDateRange(idCardMessageEntity.getValidityDate());
        if(cardDate !=null){
            cardDateText.setText(cardDate[0]);
            invalidateDateText.setText(cardDate[1]);
            invalidateTipText.setVisibility(View.GONE);
            updateSubmitState();
        }
    }

    private void queryBankCard(String cardNo) {
        // An empty card number sends no lookup, so onCardTypeQueried does not run for it.
        if(TextUtils.isEmpty(cardNo)){
            ToastUtils.show("请先输入工农中建交邮储6大行储蓄卡卡号");
            return ;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cardNo", cardNo);
            presenter.queryCardType(this, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCardTypeQueried(String code, String msg, BrideRaBankCardEntity cardTypeEntity) {
        // Only an e-wallet-capable card of type "1" is accepted. For example, type "2" shows the
        // rejection toast but is still labelled bank name plus the credit-card word, and it is
        // still kept in bankCard.
        if (cardTypeEntity.isEwalletCard() && "1".equals(cardTypeEntity.getCardType())) {
            bankCardValid = true;
        } else {
            bankCardValid = false;
            ToastUtils.show("暂仅支持工农中建交邮储6大行储蓄卡开通零钱包功能");
        }
        String cardType;
        if ("1".equals(cardTypeEntity.getCardType())) {
            cardType = "储蓄卡";
        } else if ("2".equals(cardTypeEntity.getCardType())) {
            cardType = "信用卡";
        } else if ("3".equals(cardTypeEntity.getCardType())) {
            cardType = "准贷记卡";
        } else if ("4".equals(cardTypeEntity.getCardType())) {
            cardType = "预付费卡";
        } else {
            // Unknown type codes leave the label as the bank name alone.
            cardType = "";
        }
        String cardInfo = cardTypeEntity.getBankName() + cardType;
        cardBankText.setText(cardInfo);
        bankCard = cardTypeEntity;
        // The flag is cleared whether or not the card is accepted, so a rejected card needs
        // another verify tap.
        if (pendingVerifyCode) {
            pendingVerifyCode = false;
            if(bankCardValid){
                handleVerifyClick();
            }
        }
        updateSubmitState();
    }

    @Override
    public void onUserError(String code, String msg) {
        // Any presenter error clears the card's validity and label, so the next verify tap looks
        // the card up again before sending a code.
        bankCardValid = false;
        cardBankText.setText("");
        if(TextUtils.isEmpty(msg)) {
            ToastUtils.show("服务器异常");
        }else{
            ToastUtils.show(msg);
        }
    }

    @Override
    public void onUserNotice(String code, String msg) {
        // A notice response moves on to nextIntent and closes this screen, just as onOpenSuccess
        // does.
        startActivity(nextIntent);
        finish();
    }

    @Override
    public void onUserStatusCode(String code, String msg) {
        // Falls back to a generic server message when the response carries none.
        if(TextUtils.isEmpty(msg)) {
            ToastUtils.show("服务器接口异常");
        }else{
            ToastUtils.show(msg);
        }
    }

    @Override
    public void onUserRefresh(String code, String msg) {
        // Same fallback as onUserStatusCode when the message is empty.
        if(TextUtils.isEmpty(msg)) {
            ToastUtils.show("服务器接口异常");
        }else{
            ToastUtils.show(msg);
        }
    }

    @Override
    public void onUserBankCardAdded(int isQuickPay, String phoneNo,String reversePhone) {
        // With traffic entry and isQuickPay 2, the next screen is the add-card page, with an
        // entity whose card number is the phoneNo argument and whose type is "1". Every other case
        // goes to the open-status page with isQuickPay passed as a string.
        if(isFromTraffic&&(isQuickPay==2)){
            nextIntent = new Intent(this,BrideRaAddCardMsgActivity.class);
            BrideRaBankCardEntity item = new BrideRaBankCardEntity();
            item.setCardNo(phoneNo);
            item.setCardType("1");
            nextIntent.putExtra("cardEntity", item);
            nextIntent.putExtra("payType","trafficPay");
            nextIntent.putExtra("reversePhone",reversePhone);
            nextIntent.putExtra("isNeedNs",true);
            nextIntent.putExtra("isNeedCharge", isNeedCharge);
            nextIntent.putExtra("nsOperType","3");
        }else{
            nextIntent = new Intent(this,BrideRaOpenEWalletStateActivity.class);
            nextIntent.putExtra("openWalletStatus",""+isQuickPay);
            nextIntent.putExtra("isFromPayDesk",isFromPayDesk);
        }
        // With an OCR result, the identity data is saved first and nextIntent stays in the field
        // for onOpenSuccess or onUserNotice; without one, it navigates at once.
        if(idCardInfo!=null){
            submitIdCardInfo();
        }else{
            startActivity(nextIntent);
            finish();
        }
    }

    /**
     * Precondition: idCardInfo is non-null, which its only caller checks. Text fields come from
     * the OCR result, while the two base64 photos travel in a separate object.
     */
    private void submitIdCardInfo() {
        JSONObject jsonObject = new JSONObject();
        JSONObject photoObject = new JSONObject();
        try {
            jsonObject.put("openId", userInfo.getOpenId());
            jsonObject.put("userName", idCardInfo.getCustName());
            jsonObject.put("gender", idCardInfo.getGender());
            jsonObject.put("birthDate", idCardInfo.getBirthday());
            jsonObject.put("userCertType", "1");
            jsonObject.put("userCertNo", idCardInfo.getCertNo());
            jsonObject.put("expiryDate", idCardInfo.getValidityDate());
            jsonObject.put("nation", idCardInfo.getNation());
            jsonObject.put("permanentAddress", idCardInfo.getAddress());
            jsonObject.put("certificateAuthority", idCardInfo.getPoliceOffice());
            jsonObject.put("type", idCardType);
            photoObject.put("idcardPortraitFace", facePhoto);
            photoObject.put("idcardNationalEmblem", guohuiPhoto);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        presenter.saveIdCardInfo(this, jsonObject, photoObject);
    }

    @Override
    public void onUserUpdated(BrideRaUserEntity brideRaReceiveUserInfoEntity) {
        // Saved photos are decoded back from base64 for display. A saved portrait also switches
        // idCardType to "1", and either photo hides the OCR prompt.
        if(!TextUtils.isEmpty(brideRaReceiveUserInfoEntity.idcardPortraitFace)){
            facePhoto = brideRaReceiveUserInfoEntity.idcardPortraitFace;
            faceImage.setImageBitmap(BitmapUtils.fromBase64(facePhoto));
            idCardType="1";
            ocrPromptText.setVisibility(View.GONE);
        }
        if(!TextUtils.isEmpty(brideRaReceiveUserInfoEntity.idcardNationalEmblem)){
            guohuiPhoto = brideRaReceiveUserInfoEntity.idcardNationalEmblem;
            guohuiImage.setImageBitmap(BitmapUtils.fromBase64(guohuiPhoto));
            ocrPromptText.setVisibility(View.GONE);
        }
        if(!TextUtils.isEmpty(brideRaReceiveUserInfoEntity.expiryDate)){
            String expiryDate = brideRaReceiveUserInfoEntity.expiryDate;
            // The stored range is parsed like formatDateRange, but without its two-part check.
            // Each part needs at least eight characters, otherwise substring throws
            // StringIndexOutOfBoundsException.
            if(expiryDate.contains("-")){
                String[] dates = expiryDate.split("-");
                String date = dates[0];
                String data0= date.substring(0,4) +"-"+ date.substring(4,6) +"-" +date.substring(6,8);
                String data1 = dates[1].substring(0,4) + "-" + dates[1].substring(4,6) + "-" + dates[1].substring(6,8);
                cardDateText.setText(data0);
                invalidateDateText.setText(data1);
                invalidateTipText.setVisibility(View.GONE);
            }
        }
        updateSubmitState();
    }

    @Override
    public void onUserLoaded(BrideRaUserEntity userInfo) {

        custName = userInfo.userName;
        // idCardNo is kept for comparison with the number returned by OCR in onIdCardMessage.
        idCardNo = userInfo.cerNo;

        nameText.setText(custName);
        if (!TextUtils.isEmpty(idCardNo)) {
            int len = idCardNo.length();
            if (len >= 4) {
                    // Only the last four digits are shown after eighteen asterisks; an ID shorter
                    // than four characters leaves the label unchanged.
                    String cardNo = "******************" + idCardNo.substring(len - 4, len);
                idNoText.setText(cardNo);
            }
        }
        updateSubmitState();
    }
    /**
     * 调起身份证拍照
     * @param idcardSide humanFace-人像面
     *                   nationalEmblem-国徽面
     */
    private void chooseIdCardSide(String idcardSide) {
        // The side is recorded before the permission check so onGranted can open the right camera
        // mode after a grant; an unknown side opens nothing.
        pendingSide = idcardSide;
        if (!needsPermission) {
            if ("nationalEmblem".equals(idcardSide)){//国徽面
                PhotoCaptureHelper.getInstance().openCamera(this, 2);
            }
            else if ("humanFace".equals(idcardSide)){//人面像
                PhotoCaptureHelper.getInstance().openCamera(this, 1);
            }

        } else {
            pendingAction = "openCamera";
            requestCameraPermissions();
        }
    }

    /**
     * 格式化选择的日期
     * @param cardDate 日期字符串
     */
    private String[] formatDateRange(String cardDate) {
        // Example: "20100101-20300101" splits into two parts, and each is cut at positions 4 and 6
        // into "2010-01-01" and "2030-01-01". Each part needs at least eight characters.
        String[] dates = cardDate.split("-");
        if (dates.length != 2) {
            return null;
        }
        for (int i = 0; i < 2; i++) {
            String date = dates[i];
            date = date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6, 8);
            dates[i] = date;
        }
        return dates;
    }

    private void uploadIdCardImages() {
        // OCR needs both sides, so it returns until each photo has been set at least once.
        if (facePhoto == null || guohuiPhoto == null) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        JSONObject idcardPhotos = new JSONObject();
        try {
            jsonObject.put("type", "0");
            // The portrait side is sent as the front image and the emblem side as the back image.
            idcardPhotos.put("imgFront", facePhoto);
            idcardPhotos.put("imgBack", guohuiPhoto);
            presenter.queryOcrInfo(this, jsonObject, idcardPhotos);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** 人像面 */
    private void switchToFaceSide() {
        // Does nothing if the portrait side is already selected. The prompt shows only while that
        // side has no photo.
        if (!isFaceMode) {
            isGuohuiMode=false;
            isFaceMode = true;
            ocrGuohuiButton.setSelected(false);
            ocrFaceButton.setSelected(true);
            faceImage.setVisibility(View.VISIBLE);
            guohuiImage.setVisibility(View.GONE);
            ocrPromptText.setVisibility(facePhoto == null ? View.VISIBLE : View.GONE);
        }
    }

    /** 国徽面 */
    private void switchToGuohuiSide() {
        // Mirror of switchToFaceSide for the emblem side; the prompt shows only while guohuiPhoto
        // is null.
        if (!isGuohuiMode) {
            isGuohuiMode=true;
            isFaceMode = false;
            ocrGuohuiButton.setSelected(true);
            ocrFaceButton.setSelected(false);
            faceImage.setVisibility(View.GONE);
            guohuiImage.setVisibility(View.VISIBLE);
            ocrPromptText.setVisibility(guohuiPhoto == null ? View.VISIBLE : View.GONE);
        }
    }

    /*** 选择证件照发证日期*/
    private DateTimeWheelDialog createCardDateDialog(String title) {
        // The range is fixed when the dialog is built.
        Calendar minDate = Calendar.getInstance();
        minDate.set(Calendar.YEAR, 1900);
        minDate.set(Calendar.MONTH, 0);
        minDate.set(Calendar.DATE, 1);
        minDate.set(Calendar.HOUR_OF_DAY, 0);
        minDate.set(Calendar.MINUTE, 0);
        Calendar mMaxDate = Calendar.getInstance();
        mMaxDate.set(Calendar.YEAR, 2025);
        mMaxDate.set(Calendar.MONTH, 11);
        mMaxDate.set(Calendar.DATE, 31);
        mMaxDate.set(Calendar.HOUR_OF_DAY, 0);
        mMaxDate.set(Calendar.MINUTE, 0);
        DateTimeWheelDialog dateDialog = new DateTimeWheelDialog(this);
        dateDialog.show();
        dateDialog.setTitle(title);
        dateDialog.setMode(2);
        dateDialog.setNegativeButton("取消", null);
        dateDialog.setPositiveButton("确定", new DateTimeWheelDialog.DateSelectListener() {
            @Override
            public boolean onDateSelected(View v, Date date) {
                cardDateText.setText(DateFormatter.getInstance().format(date));
                updateSubmitState();
                return false;
            }
        });
        dateDialog.setDateRange(minDate.getTime(), mMaxDate.getTime(), true);
        Calendar calendar = Calendar.getInstance();
        String dateStr = cardDateText.getText().toString();
        // With no date shown, the wheel opens on a default year with today's month and day.
        // Otherwise it parses the displayed "yyyy-MM-dd" text, which must have three numeric parts
        // or parseInt throws.
        if (TextUtils.isEmpty(dateStr)) {
            calendar.set(Calendar.YEAR, 2010);
        } else {
            String[] date = dateStr.split("-");
            calendar.set(Calendar.YEAR, Integer.parseInt(date[0]));
            calendar.set(Calendar.MONTH, Integer.parseInt(date[1])-1);
            calendar.set(Calendar.DATE, Integer.parseInt(date[2]));
        }
        dateDialog.setSelectedDate(calendar.getTime());
        return dateDialog;
    }
    /*** 选择证件照失效日期*/
    private DateTimeWheelDialog createInvalidateDateDialog(String title) {
        // Same construction as createCardDateDialog, with a later fixed range and a different
        // default year.
        Calendar minDate = Calendar.getInstance();
        minDate.set(Calendar.YEAR, 2000);
        minDate.set(Calendar.MONTH, 0);
        minDate.set(Calendar.DATE, 1);
        minDate.set(Calendar.HOUR_OF_DAY, 0);
        minDate.set(Calendar.MINUTE, 0);
        Calendar mMaxDate = Calendar.getInstance();
        mMaxDate.set(Calendar.YEAR, 2100);
        mMaxDate.set(Calendar.MONTH, 11);
        mMaxDate.set(Calendar.DATE, 31);
        mMaxDate.set(Calendar.HOUR_OF_DAY, 0);
        mMaxDate.set(Calendar.MINUTE, 0);
        DateTimeWheelDialog dateDialog = new DateTimeWheelDialog(this);
        dateDialog.show();
        dateDialog.setTitle(title);
        dateDialog.setMode(2);
        dateDialog.setNegativeButton("取消", null);
        dateDialog.setPositiveButton("确定", new DateTimeWheelDialog.DateSelectListener() {
            @Override
            public boolean onDateSelected(View v, Date date) {
                invalidateDateText.setText(DateFormatter.getInstance().format(date));
                // Picking an expiry date also hides the hint shown while no expiry date is set.
                invalidateTipText.setVisibility(View.GONE);
                updateSubmitState();
                return false;
            }
        });
        dateDialog.setDateRange(minDate.getTime(), mMaxDate.getTime(), true);
        Calendar calendar = Calendar.getInstance();
        String dateStr = invalidateDateText.getText().toString();
        if (TextUtils.isEmpty(dateStr)) {
            calendar.set(Calendar.YEAR, 2025);
        } else {
            String[] date = dateStr.split("-");
            calendar.set(Calendar.YEAR, Integer.parseInt(date[0]));
            calendar.set(Calendar.MONTH, Integer.parseInt(date[1])-1);
            calendar.set(Calendar.DATE, Integer.parseInt(date[2]));
        }
        dateDialog.setSelectedDate(calendar.getTime());
        return dateDialog;
    }

    @Override
    public void onUserCodeVerified(BrideRaWalletSendCodeEntity verifyCodeEntity) {
        // A resend returns a new smsSendNo but keeps corpSerno, and it restarts the same
        // countdown.
        smsSendNo = verifyCodeEntity.getSmsSendNo();
        startCountdown();
    }
    private void startCountdown() {
        // The button is disabled before the timer starts, because once onCountStart sets
        // buttonLocked, setVerifyButtonState ignores changes.
        setVerifyButtonState(false, R.color.xaidColorAccent);
        if (countdownTimer == null) {
            // The timer counts down 60000 ms in 1000 ms steps and drives the text of
            // verifyCodeButton. It is created once and its listener is attached only then.
            countdownTimer = new SmsCodeCountDown(this, 60000, 1000, verifyCodeButton);
            countdownTimer.setOnCountTimeListener(new SmsCodeCountDown.OnCountTimeListener() {
                @Override
                public void onCountStart() {
                    buttonLocked = true;
                }

                @Override
                public void onCountFinish() {
                    // The lock must be released before setVerifyButtonState, otherwise re-enabling
                    // the button would be ignored.
                    buttonLocked = false;
                    setVerifyButtonState(true, R.color.xaid_color_2372ff);
                    verifyCodeButton.setText("重发验证码");
                }
            });
        }
        countdownTimer.setInputMode("number_only");
        countdownTimer.startCountDown();
        // onTick is called directly with the full duration so the label updates at once, before
        // the first scheduled tick.
        countdownTimer.onTick(60000);
    }

    private void setVerifyButtonState(boolean enabled, int colorResId) {
        // While the countdown holds the lock, calls are ignored, so the button stays disabled
        // until onCountFinish.
        if (!buttonLocked) {
            verifyCodeButton.setClickable(enabled);
            verifyCodeButton.setEnabled(enabled);
            verifyCodeButton.setTextColor(getResources().getColor(colorResId));
        }
    }

    private void updateSubmitState() {
        // Needs the agreement, a sent code, both dates, a card number, a resolved bank label, a
        // phone number and a code. Card validity itself is not part of this check;
        // submitOpenWallet checks it.
        boolean newState = agreementCheckBox.isChecked();
        newState = newState && codeSent;
        if (TextUtils.isEmpty(cardDateText.getText().toString().trim())) {
            newState = false;
        }
        if (TextUtils.isEmpty(invalidateDateText.getText().toString().trim())) {
            newState = false;
        }
        if (TextUtils.isEmpty(cardNoInput.getText().toString().trim())) {
            newState = false;
        }
        if (TextUtils.isEmpty(cardBankText.getText().toString().trim())) {
            newState = false;
        }
        if (TextUtils.isEmpty(phoneInput.getText().toString().trim())) {
            newState = false;
        }
        // The code is checked without trimming, so whitespace alone counts as entered.
        if (TextUtils.isEmpty(verifyCodeInput.getText().toString())) {
            newState = false;
        }
        // The button is repainted only when the computed state changes.
        if (canSubmit != newState) {
            canSubmit = newState;
            refreshSubmitButton();
        }
    }

    private void refreshSubmitButton() {
        openWalletButton.setEnabled(canSubmit);
        if (canSubmit) {
            openWalletButton.setBackgroundResource(R.drawable.xaid_bg_button_blue_radius_8_solid_blue);
        } else {
            openWalletButton.setBackgroundResource(R.drawable.xaid_bg_button_light_blue_radius_8_solid_blue);
        }
    }

    private void submitOpenWallet() {
        JSONObject jsonObject = new JSONObject();
        String verifyCodeStr = verifyCodeInput.getText().toString();
        String cardNoStr = cardNoInput.getText().toString();
        String phoneStr = phoneInput.getText().toString();
        // Each check stops at the first failure with a toast, and no request is sent.
        if(!bankCardValid){
            ToastUtils.show("请先输入工农中建交邮储6大行储蓄卡卡号");
            return;
        }
        if (TextUtils.isEmpty(corpSerno)) {
            ToastUtils.show("请先发送验证码");
            return;
        }
        if (TextUtils.isEmpty(phoneStr)) {
            ToastUtils.show("请输入手机号");
            return;
        }
        if (TextUtils.isEmpty(verifyCodeStr)) {
            ToastUtils.show("请输入验证码");
            return;
        }
        try {
            jsonObject.put("corpSerno", corpSerno);
            jsonObject.put("smsSendNo", smsSendNo);
            jsonObject.put("smsScode", verifyCodeStr);
            jsonObject.put("phoneNo", phoneStr);
            jsonObject.put("openId", receiveUserInfo.getOpenId());
            jsonObject.put("operType", "0");
            jsonObject.put("bindMediumId", cardNoStr);
            // The last argument is true only when no OCR result is present.
            if(idCardInfo!=null) {
                presenter.openAccount(this, jsonObject,false);
            }else{
                presenter.openAccount(this, jsonObject,true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void submitBankCardInfo() {
        JSONObject jsonObject = new JSONObject();
        JSONObject photoObject = new JSONObject();
        String startDate = cardDateText.getText().toString();
        String endDate = invalidateDateText.getText().toString();
        String phoneStr = phoneInput.getText().toString().trim();
        String cardNo = cardNoInput.getText().toString();
        // An empty expiry date is sent as the fixed string of eight zeros instead of an empty
        // value.
        if (TextUtils.isEmpty(endDate)) {
            endDate = "00000000";
        }

        if (TextUtils.isEmpty(phoneStr)) {
            ToastUtils.show("请输入手机号");
            return;
        }

        // Any phone number shorter than 11 characters is rejected, while longer ones pass. The
        // issue date is not checked, and the photos may still be null when sent.
        if (bankCard == null||!bankCardValid) {
            ToastUtils.show("请先输入工农中建交邮储6大行储蓄卡卡号");
            return;
        } else if (phoneStr.length() < 11) {
            ToastUtils.show("请输入正确的手机号");
            return;
        }else if(TextUtils.isEmpty(cardNo)){
            ToastUtils.show("请先输入工农中建交邮储6大行储蓄卡卡号");
            return ;
        }

        try {
            jsonObject.put("openId", receiveUserInfo.getOpenId());
            jsonObject.put("custName", custName);
            jsonObject.put("mobileNo", phoneStr);
            photoObject.put("imgFront", facePhoto);
            photoObject.put("imgBack", guohuiPhoto);
            jsonObject.put("startDate", startDate);
            jsonObject.put("endDate", endDate);
            jsonObject.put("bindMediumId", cardNo);
            jsonObject.put("cardType", bankCard.getCardType());
            jsonObject.put("bankName", bankCard.getBankName());
            jsonObject.put("bankNo", bankCard.getBankNo());
            presenter.sendOpenVerifyCode(this, jsonObject, photoObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void requestVerifyCode() {
        // A resend carries only corpSerno, so it depends on the first send having succeeded.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("corpSerno", corpSerno);
            presenter.resendVerifyCode(this, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showTakePhotoDialog(final String type) {
        // The side is stored before the dialog opens, because gallery results (code 17) resolve
        // their side through currentPhotoType.
        currentPhotoType = type;
        TakePhotoDialog photoDialog = new TakePhotoDialog(this);
        photoDialog.create().show();
        photoDialog.setOnSelectListener(new TakePhotoDialog.OnSelectListener() {
            @Override
            public void onSelect(String photoSource) {
                if ("takePhoto".equals(photoSource)) {
                    chooseIdCardSide(type);
                } else if ("gallery".equals(photoSource)) {
                    pickPhotoFromGallery();
                }
            }
        });
    }
    /**
     * Last side tapped in showTakePhotoDialog; handleSelectedPhoto reads it for code-17 results.
     */
    private String currentPhotoType;
    /**
     * Only image visibility changes here; the side toggle buttons and isFaceMode/isGuohuiMode keep
     * their values.
     */
    private void showFacePreview(Bitmap bitmap) {
        faceImage.setVisibility(View.VISIBLE);
        guohuiImage.setVisibility(View.GONE);
        faceImage.setImageBitmap(bitmap);
        ocrPromptText.setVisibility(View.GONE);
    }
    /**
     * Emblem counterpart of showFacePreview, with the same visibility-only effect.
     */
    private void showGuohuiPreview(Bitmap bitmap) {
        faceImage.setVisibility(View.GONE);
        guohuiImage.setVisibility(View.VISIBLE);
        guohuiImage.setImageBitmap(bitmap);
        ocrPromptText.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        // Cancelling stops the countdown from changing verifyCodeButton after the screen is gone.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The helper turns the system result into onGranted or onDenied on this activity.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
