/*
 * Binds a bank card by letting the user type a card number or photograph the card, then passes the
 * card on to the card-details screen. The camera path goes through scanCard, the permission
 * callbacks, onActivityResult with request code 4 and recognizeCardImage to the presenter's
 * recognizeBankCard, and onBankCardLoaded then fills the number field. The typed path goes through
 * the text watcher, which enables commit at 15 characters, then submitCardNo and the presenter's
 * queryCardTypes, answered by onBankCardSaved or onBankCardNotice. Both answers may start
 * BrideRaAddCardMsgActivity with request code 19, and an OK result from it is passed back to this
 * screen's caller before it closes.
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
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorriren.xaid.R;
import com.lorriren.xaid.common.mvp.BaseEwalletActivity;
import com.lorriren.xaid.module.receive.bean.BrideRaBankCardEntity;
import com.lorriren.xaid.module.receive.bean.BrideRaPayInfoEntity;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import app.permission.PermissionHelper;
import app.permission.PermissionCallback;
import app.logging.LogUtils2;
import app.logging.ToastUtils;
import app.core.common.lib.utils.image.ImageEncoder;
import app.identity.callback.DigitalIdCardView;
import app.bridera.wallet.BankCardPresenter;
import sdk.lib.core.camera.PhotoCaptureHelper;
import sdk.lib.core.camera.decode.BitmapDecoder;
import camera.device.IntentExtras;
import image.compress2.CompressListener;
import image.compress2.CompressPredicate;
import image.compress2.ImageCompressor2;

/**
 * 绑定银行卡
 *
 */
public class BrideRaBindCardActivity extends BaseEwalletActivity<DigitalIdCardView, BankCardPresenter> implements DigitalIdCardView, PermissionCallback {


    /**
     * Created in onCreate2 only on API 23 and later, so it stays null below that; there
     * requestPermission skips it and calls onGranted directly.
     */
    public PermissionHelper permissionHelper2;
    /**
     * Requested as one group: hasAnyDenied checks the whole array, so one missing permission
     * triggers a request for all three.
     */
    public static final String[] PERMISSIONS = new String[]{Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Given to the helper together with PERMISSIONS and matched by index, so both arrays must keep
     * the same order and length.
     */
    public static final String[] PERMISSION_TIPS = new String[]{"拍照权限，", "读取权限，", "写入权限，"};

    /**
     * True means permission still has to be requested before scanning;
     * false means scanCard may open the camera directly.
     */
    public boolean needsPermission = true;//是否显示权限弹框
    /**
     * scanCard sets this to "handleNext" when a tap has to wait for permission; onGranted opens
     * the camera only while it holds that value and then clears it, so a grant with no earlier tap
     * does not open the camera.
     */
    public String pendingAction2 = ""; // 待处理的操作
    /**
     * Base64 text of the last decoded card photo, kept after it is sent for recognition.
     */
    public String cardImg;
    public EditText cardNoEdit;
    public TextView cameraButton;
    public TextView commitButton;
    public LinearLayout tipLayout;
    public TextView errorMsgView;


    /**
     * Both are read from intent extras in onCreate2 and forwarded unchanged to the card-details
     * screen; isOnlyCashCard is also part of the check in onBankCardSaved.
     */
    public boolean isOnlyCashCard, needNs;
    public String payType = "", nsOperType, amount;
    public BrideRaPayInfoEntity payInfo;
    public FrameLayout titleBack;
    public TextView titleView;
    /**
     * Defaults to false; when true, the cash-card-only check in onBankCardSaved never blocks.
     */
    public boolean isFromTraffic = false;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 4 is the one scanCard and onGranted pass to openCamera; the photo is
        // processed only when the result code is 17 and the returned image path is non-empty, and
        // is ignored otherwise.
        if (4 == requestCode) {
            String path = IntentExtras.getImagePath(data);
            if (!TextUtils.isEmpty(path) && 17 == resultCode) {
               recognizeCardImage(path, requestCode);

            }
        } else if (19 == requestCode) {
            // 如果填写完银行卡信息返回成功
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionHelper2.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onBankCardNotice(String retCode, String errorMsg) {
        // For return code "4205" the typed number is still passed to the details screen, with an
        // empty card type; any other code only shows its message.
        if ("4205".equals(retCode)) {
            BrideRaBankCardEntity cardEntity = new BrideRaBankCardEntity();
            cardEntity.setCardNo(cardNoEdit.getText().toString().trim());
            cardEntity.setCardType("");
            Intent intent = new Intent(BrideRaBindCardActivity.this, BrideRaAddCardMsgActivity.class);
            intent.putExtra("cardEntity", cardEntity);
            intent.putExtra("isOnlyCashCard", isOnlyCashCard);
            intent.putExtra("isNeedNs", needNs);
            intent.putExtra("nsOperType", nsOperType);
            intent.putExtra("payType", payType);
            intent.putExtra("amount", amount);
            intent.putExtra("payInfo", payInfo);
            startActivityForResult(intent, 19);
        } else {
            ToastUtils.showText(errorMsg);
        }
    }

    @Override
    public void initImmersiveBar() {
        setImmersiveConfig(true, R.id.xaid_status_view, R.color.xaidColorTransparent);
        super.initImmersiveBar();
        titleBack = findViewById(R.id.fl_title_back);
        titleView = findViewById(R.id.toolbar_title);
        cardNoEdit = findViewById(R.id.xaid_bind_card_no_et);
        cameraButton = findViewById(R.id.xaid_tv_bind_card_camera);
        commitButton = findViewById(R.id.xaid_btn_commit);
        tipLayout = findViewById(R.id.xaid_ll_tip);
        errorMsgView = findViewById(R.id.xaid_error_msg);
        // Commit starts disabled with the light background, and the text watcher is the only place
        // that enables it.
        commitButton.setEnabled(false);
        commitButton.setBackgroundResource(R.drawable.xaid_bg_button_light_blue_radius_8_solid_blue);
    }


    /**
     * 请求权限
     */
    public void requestPermission() {
        // On API 23 and later the helper asks only when some permission is missing; when all are
        // held, the flag is just cleared.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 如果拒绝权限
            if (permissionHelper2.hasAnyDenied(PERMISSIONS)) {//权限没有打开
                permissionHelper2.requestPermissions(this, 124, PERMISSIONS, PERMISSION_TIPS);
            } else {
                needsPermission = false;
            }
        } else {
            // Below API 23 permissions are granted at install time.
            onGranted(124);
        }
    }

    /**
     * Sends the trimmed field text as "cardNo"; the button is enabled only while that trimmed text
     * has at least 15 characters.
     */
    public final void submitCardNo() {
        String trim = cardNoEdit.getText().toString().trim();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cardNo",trim);
            presenter.queryCardTypes(this, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Once permission is settled, the camera opens at once with request code 4; otherwise the tap
     * is remembered so that onGranted can open the camera after the grant.
     */
    public final void scanCard() {
        if (!needsPermission) {
            PhotoCaptureHelper.getInstance().openCamera(this, 4);
        } else {
            pendingAction2 = "handleNext";
            // 开始请求权限
            requestPermission();
        }
    }

    @Override
    public void setListeners() {
        titleBack.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        commitButton.setOnClickListener(this);
        cardNoEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: "6222 0000 0000" trims to 14 characters and keeps commit disabled,
                // while 15 or more enables it; inner spaces count, and only leading and trailing
                // ones are dropped.
                if (s.toString().trim().length() >= 15) {
                    commitButton.setEnabled(true);
                    commitButton.setBackgroundResource(R.drawable.xaid_bg_button_blue_radius_8_solid_blue);
                } else {
                    commitButton.setEnabled(false);
                    commitButton.setBackgroundResource(R.drawable.xaid_bg_button_light_blue_radius_8_solid_blue);
                }
            }

        });
    }

    @Override
    public BankCardPresenter createPresenter() {
        return new BankCardPresenter();
    }

    @Override
    public void onPerfectClick(View v, boolean isDoubleClick) {
        int id = v.getId();
        // A click flagged as a double click is dropped entirely, so a quick second tap neither
        // opens the camera nor submits twice.
        if (isDoubleClick) {
            return;
        }
        if (id == R.id.fl_title_back) {
            // Back reports RESULT_CANCELED, so the caller can tell it apart from a completed bind.
            setResult(Activity.RESULT_CANCELED);
            finish();
        } else if (id == R.id.xaid_tv_bind_card_camera) {
            scanCard();
        } else if (id == R.id.xaid_btn_commit) {
            submitCardNo();
        }
    }

    @Override
    public void onBankCardFailure(String retCode, String errorMsg) {
        ToastUtils.showText(errorMsg);
    }

    @Override
    public void onGranted(int requestCode) {
        LogUtils2.info("mEventType=" + pendingAction2);
        // Cleared before the pending check so that later camera taps go straight to openCamera.
        needsPermission = false;
        LogUtils2.info("请求权限成功:" + requestCode);
        if ("handleNext".equals(pendingAction2)) {
            PhotoCaptureHelper.getInstance().openCamera(this, 4);
        }
        // Cleared in every case so that a later grant does not reopen the camera for an old tap.
        pendingAction2 = "";
    }

    @Override
    public int getLayoutId() {
        return R.layout.xaid_activity_bind_card_layout;
    }

    @Override
    public void onCreate2(Bundle savedInstanceState) {
        titleView.setText(getString(R.string.xaid_add_bank_card));
        // Missing extras default to false for the booleans and to null for the strings and
        // payInfo, so payType becomes null rather than keeping its initial empty string.
        isOnlyCashCard = getIntent().getBooleanExtra("isOnlyCashCard", false);
        isFromTraffic = getIntent().getBooleanExtra("isFromTraffic", false);
        needNs = getIntent().getBooleanExtra("isNeedNs", false);
        nsOperType = getIntent().getStringExtra("nsOperType");
        payType = getIntent().getStringExtra("payType");
        amount = getIntent().getStringExtra("amount");
        payInfo = (BrideRaPayInfoEntity) getIntent().getSerializableExtra("payInfo");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionHelper2 = new PermissionHelper();
        }
        //请求权限
        requestPermission();
    }

    /**
     * Compresses the photo at quality 100, decodes the result into a bitmap, encodes it as Base64
     * and sends it for recognition; requestCode is checked again inside the listener, so only
     * camera results (code 4) are sent.
     */
    public final void recognizeCardImage(String path, final int requestCode) {
        ImageCompressor2.with(this).
                load(path).setQuality(100).
                filter(new CompressPredicate() {
                    @Override
                    public boolean accept(String path) {
                        // The filter rejects empty paths and paths ending in ".gif" in any letter
                        // case.
                        return !TextUtils.isEmpty(path) && !path.toLowerCase().endsWith(".gif");
                    }
                }).setListener(new CompressListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(File file) {
                LogUtils2.debug("file==" + file);
                Bitmap bitmap = BitmapDecoder.with(BrideRaBindCardActivity.this).decode(file);
                // A file that cannot be decoded is dropped without a message, and the number field
                // stays unchanged.
                if (null == bitmap) {
                    return;
                }
                if (4 == requestCode) {
                    cardImg = ImageEncoder.toBase64(bitmap);
                    JSONObject jsonRequest = new JSONObject();
                    JSONObject jsonBody = new JSONObject();
                    try {
                        // The request carries type "1" and the body carries the image, as two
                        // separate JSON objects.
                        jsonRequest.put("type", "1");
                        jsonBody.put("cardImg", cardImg);
                        //bank card number recognize.

                        presenter.recognizeBankCard(BrideRaBindCardActivity.this, jsonRequest, jsonBody);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Throwable e) {

            }
        }).launch();
    }

    @Override
    public void onBankCardLoaded(BrideRaBankCardEntity cardEntity) {
        // Replacing the field text also runs the watcher, so commit is enabled when the recognised
        // number has 15 or more characters.
        cardNoEdit.setText(cardEntity.getCardNo());
    }

    @Override
    public void onBankCardSaved(String retCode, String errorMsg, BrideRaBankCardEntity cardEntity) {
        // A null entity is treated as a wrong card number, and the method stops here.
        if (null == cardEntity) {
            ToastUtils.showText("请输入正确的卡号");
            return;
        }
        // Example: with isOnlyCashCard true, a card whose isEwalletCard is false, payType
        // "withdraw" and isFromTraffic false, the tip is shown and nothing is launched; change any
        // one of these and the details screen opens instead.
        if (isOnlyCashCard && !cardEntity.isEwalletCard() && ("recharge".equals(payType) || "withdraw".equals(payType)) && !isFromTraffic) {
            tipLayout.setVisibility(View.VISIBLE);
            errorMsgView.setText("支持工行/农行/中行/建行/交行/邮政储蓄卡");
        } else {
            // The number currently in the field, not the returned one, is put on the entity that
            // is passed on.
            cardEntity.setCardNo(cardNoEdit.getText().toString().trim());
            Intent intent = new Intent(BrideRaBindCardActivity.this, BrideRaAddCardMsgActivity.class);
            intent.putExtra("cardEntity", cardEntity);
            intent.putExtra("isOnlyCashCard", isOnlyCashCard);
            intent.putExtra("isNeedNs", needNs);
            intent.putExtra("nsOperType", nsOperType);
            intent.putExtra("payType", payType);
            intent.putExtra("amount", amount);
            intent.putExtra("payInfo", payInfo);
            startActivityForResult(intent, 19);
        }
    }

    @Override
    public void onDenied(int requestCode, String[] permission, String[] denyList) {
        // After a denial the helper shows its settings dialog for the denied permissions, and the
        // flag is set so that the next camera tap asks again.
        permissionHelper2.showSettingsDialog(this, requestCode, denyList);
        needsPermission = true;
    }

}
