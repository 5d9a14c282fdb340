/*
 * Shows and saves the basic identity record of one person, taking ID card photos from the camera
 * or gallery. onCreate2 checks camera and storage permissions, and loadPersonInfo then fetches the
 * record and picks displayMode 1 (certificate type "1", with fields filled by recognition) or 2
 * (other certificate types, photos only). It also sets cardType to "1" when the server holds both
 * card images, or "0" when new local images are needed. A tapped card image opens a dialog, and
 * the chosen picture comes back through onActivityResult and handleImage, which compress, show and
 * Base64-encode it. In mode 1 handleImage then calls recognizeIdCard, whose certificate number
 * must match the stored one. Saving validates the page, posts through saveFullInfo or savePhotos,
 * and reloads the record.
 */
package com.lorriren.xaid.module.receive.view.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorriren.xaid.R;
import com.lorriren.xaid.camera.dialog.TakePhotoDialog;
import com.lorriren.xaid.common.mvp.BaseMvpActivity;
import com.lorriren.xaid.common.utils.xaid.NetworkUtils;
import com.lorriren.xaid.module.receive.bean.BrideRaIdCardMsgEntity;
import com.lorriren.xaid.module.receive.bean.BrideRaReceiveUserInfoEntity;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.lib.core.camera.PhotoCaptureHelper;
import sdk.lib.core.camera.decode.BitmapDecoder;
import camera.device.IntentExtras;
import app.api.endpoints.ApiEndpoints;
import app.api.endpoints.AppConfig2;
import app.api.endpoints.PathConfig;
import app.ui.mvp.BasePresenter;
import app.permission.PermissionCallback;
import app.permission.PermissionHelper;
import ewallet.sdk.common.ui.image.BitmapUtils;
import app.core.common.lib.utils.image.ImageEncoder;
import app.logging.LogUtils2;
import app.logging.ToastUtils;
import image.compress2.CompressListener;
import image.compress2.CompressPredicate;
import image.compress2.ImageCompressor2;
import app.identity.auth.SignVerifier;

/**
 * Implements PermissionCallback so that onGranted and onDenied receive the outcome of the
 * permission request, which onRequestPermissionsResult forwards to the helper.
 */
public class BrideRaOldManBasicInfoActivity extends BaseMvpActivity implements PermissionCallback {

    public FrameLayout flTitleBack;
    public TextView tvUsername;
    public TextView tvGender;
    public TextView tvNation;
    public TextView tvBirthDate;
    public TextView tvResidence;
    public TextView tvCertType;
    public TextView tvCertNum;
    public ImageView ivIdCardFront;
    public ImageView ivIdCardBack;
    public TextView tvSave;
    public TextView toolbarTitle;
    /**
     * Base64 of the latest picture the user took or picked for each side. These start as null,
     * which is why every check on them uses TextUtils.isEmpty.
     */
    public String frontImageBase64;
    public String backImageBase64;
    // OCR识别返回的姓名，用于保存基本信息
    public String ocrName;
    // 保存服务端返回的身份证图片信息
    public String serverFrontImage = "";
    /**
     * Both server image strings start empty and are overwritten on each successful loadPersonInfo.
     * recognizeIdCard also copies the local Base64 images into them after a matching recognition.
     */
    public String serverBackImage = "";

    /**
     * Created in onCreate2 only on API 23 and above, the same condition under which
     * requestStoragePermissions uses it.
     */
    public PermissionHelper permissionHelper;
    // 标记需要权限操作类型：是打开相机还是相册
    public String pendingAction = "";
    /**
     * Cleared when requestStoragePermissions finds nothing denied, or in onGranted, and set back
     * to true in onDenied. While it is true, selectPhoto and captureImage defer their action
     * through pendingAction.
     */
    public boolean needPermissionRequest = true; // 默认需要权限申请

    /**
     * Index-aligned with PERMISSION_RATIONALES, which holds one rationale per permission;
     * requestPermissions receives both arrays together.
     */
    public static final String[] PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public static final String[] PERMISSION_RATIONALES = {
            "拍照权限，",
            "读取权限，",
            "写入权限，"
    };

    /**
     * Taken from AppConfig2.userInfo in onCreate2, before any request is sent. Each request builds
     * its openId from it.
     */
    public BrideRaReceiveUserInfoEntity personInfo1;

    // 图片来源，1-使用服务端返回的图片，0-使用本地上传的图片
    public String cardType = "0";

    /**
     * Remembers the side passed to captureImage so that onGranted can open the matching camera
     * request after a deferred permission request. onGranted clears it afterwards.
     */
    public String captureSide = "";

    /** 姓名 */
    public String userName = "";
    /** 证件号码 */
    public String certNo="";
    /** 性别，0：男；1：女 */
    public String gender="";
    /** 生日 */
    public String birthDate="";
    /** 1-身份证；516-港澳居民来往内地通行证；511-台湾居民来往内地通行证；553-外国人永久居留身份证；3-其他*/
    public String certType="";
    /** 星号处理证件号码 */
    public String starCertNo="";
    /** 民族 */
    public String nation;
    /** 户籍地址 */
    public String permanentAddress;
    /** 是否选择地址 */
    public String isChooseAddress = "";
    /** 证件有效期 */
    public String expiryDate = "";
    /** 国籍 */
    public String nationality = "";
    /** 证件签发机关 */
    public String certAuthority = "";

    /**
     * Also set to true when the recognition call fails, so a mode 1 save stays blocked until a
     * later recognition succeeds with a matching number.
     */
    public boolean certNoMismatch; // 证件号码与OCR识别结果不一致时为true
    /**
     * Stays 0 until loadPersonInfo succeeds. While it is 0, pressing save matches neither branch
     * and does nothing.
     */
    public int displayMode; // 1显示等级一，2显示等级二

    /**
     * Holds "humanFace" or "nationalEmblem", set by showPhotoDialog. handleImage reads it for
     * results with request code 17, which carry no side of their own.
     */
    public String pendingSide; // 当前待识别的证件面类型标识
    public TextView tvAuthority;
    public TextView tvCertTitle;
    public TextView tvInvalidDateLevel2;
    public TextView tvBirthDateLevel2;
    public TextView tvCertNumLevel2;
    public TextView tvCertTypeLevel2;
    public TextView tvCountryLevel2;
    public TextView tvCertBack;
    public TextView tvInvalidDateLevel1;
    public LinearLayout llIdentityLevel1;
    public LinearLayout llIdentityLevel2;

    /**
     * Returns no presenter; every request in this activity goes directly through SignVerifier.
     */
    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.xaid_activity_oldman_lost_basic_info;
    }

    /**
     * The views bound here are used by onCreate2 and bindListeners, so this must run before both.
     */
    @Override
    public void setupImmersiveBar() {
        setImmersiveConfig(true, R.id.xaid_status_view, R.color.xaidColorTransparent);
        super.setupImmersiveBar();

        flTitleBack = (FrameLayout) findViewById(R.id.fl_title_back);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        tvUsername = (TextView) findViewById(R.id.xaid_oldman_basic_info_username);
        tvGender = (TextView) findViewById(R.id.xaid_oldman_basic_info_gender);
        tvNation = (TextView) findViewById(R.id.xaid_oldman_basic_info_nation);
        tvBirthDate = (TextView) findViewById(R.id.xaid_oldman_basic_info_birthDate);
        tvResidence = (TextView) findViewById(R.id.xaid_oldman_basic_info_residence);
        tvCertType = (TextView) findViewById(R.id.xaid_oldman_basic_info_user_cert_type);
        tvCertNum = (TextView) findViewById(R.id.xaid_oldman_basic_info_user_cert_num);
        ivIdCardFront = (ImageView) findViewById(R.id.xaid_oldman_basic_info_idcard_front);
        ivIdCardBack = (ImageView) findViewById(R.id.xaid_oldman_basic_info_idcard_back);
        tvSave = (TextView) findViewById(R.id.xaid_oldman_basic_info_save);

        llIdentityLevel1 = (LinearLayout) findViewById(R.id.xaid_mine_ll_identity_msg_level1);
        llIdentityLevel2 = (LinearLayout) findViewById(R.id.xaid_mine_ll_identity_msg_level2);

        tvCountryLevel2 = (TextView) findViewById(R.id.xaid_oldman_basic_info_country_level2);
        tvBirthDateLevel2 = (TextView) findViewById(R.id.xaid_oldman_basic_info_birthDate_level2);
        tvCertTypeLevel2 = (TextView) findViewById(R.id.xaid_oldman_basic_info_user_cert_type_level2);
        tvCertNumLevel2 = (TextView) findViewById(R.id.xaid_oldman_basic_info_user_cert_num_level2);
        tvInvalidDateLevel2 = (TextView) findViewById(R.id.xaid_oldman_basic_info_user_cert_invalid_date_level2);
        tvCertBack = (TextView) findViewById(R.id.xaid_oldman_basic_info_user_cert_back);
        tvInvalidDateLevel1 = (TextView) findViewById(R.id.xaid_oldman_basic_info_user_cert_invalid_date_level1);
        tvAuthority = (TextView) findViewById(R.id.xaid_oldman_basic_info_user_cert_authority);
        tvCertTitle = (TextView) findViewById(R.id.xaid_oldman_basic_info_user_cert_title);
    }

    @Override
    public void onCreate2(Bundle savedInstanceState) {
        // Read first because every request method takes its openId from it.
        // requestStoragePermissions, at the end of this method, leads to loadPersonInfo either
        // directly or later through onGranted.
        personInfo1 = AppConfig2.userInfo;
        toolbarTitle.setText(getString(R.string.xaid_oldman_basic_info));
        // 初始化权限辅助类
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionHelper = new PermissionHelper();
        }
        // Below API 23 this loads the record at once. Otherwise it loads only when nothing is
        // denied, or after the user grants the permissions.
        requestStoragePermissions();
    }

    @Override
    public void bindListeners() {
        flTitleBack.setOnClickListener(this);
        tvSave.setOnClickListener(this);
        //拍照按钮
        ivIdCardFront.setOnClickListener(this);
        //拍照按钮
        ivIdCardBack.setOnClickListener(this);
    }

    /**
     * Handles clicks on back, save and the two card images.
     */
    @Override
    public void onPerfectClick(View v, boolean isFastDoubleClick) {
        int id = v.getId();
        // Clicks flagged isFastDoubleClick are ignored.
        if (isFastDoubleClick) return;

        // The network check runs before every action except back, which still closes the page
        // offline.
        if (id != R.id.fl_title_back && !NetworkUtils.isNetworkAvailable()) {
            ToastUtils.showText("网络异常，请稍后重试");
            return;
        }

        if (id == R.id.fl_title_back) {
            finish();
        } else if (id == R.id.xaid_oldman_basic_info_save) {

            // Mode 1 checks every ID field in page order and stops at the first problem. A field
            // is rejected when its text view still equals the prompt string compared below,
            // meaning recognition never filled it.
            if (displayMode == 1){
                // 姓名：优先使用OCR识别结果，否则使用服务端返回的结果
                // 获取页面文本框和变量数据进行校验
                String name = TextUtils.isEmpty(ocrName) ? userName : ocrName;
                String s_gender = tvGender.getText().toString().trim();
                String s_nation = tvNation.getText().toString().trim();
                String s_birthDate = tvBirthDate.getText().toString().trim();
                String s_residence = tvResidence.getText().toString().trim();
                String s_certType = tvCertType.getText().toString().trim();
                String s_invalidDate = tvInvalidDateLevel1.getText().toString().trim();
                String s_certAuthority = tvAuthority.getText().toString().trim();

                if(TextUtils.isEmpty(name)) {
                    ToastUtils.showText("请完善信息");
                    return;
                }
                if("上传身份证照片后自动识别".equals(s_gender)) {
                    ToastUtils.showText("请输入性别");
                    return;
                }
                if("上传身份证照片后自动识别".equals(s_nation)) {
                    ToastUtils.showText("请输入民族");
                    return;
                }
                if("上传身份证照片后自动识别".equals(s_birthDate)) {
                    ToastUtils.showText("请输入出生日期");
                    return;
                }
                if("上传身份证照片后自动识别".equals(s_residence)) {
                    ToastUtils.showText("请输入户籍地址");
                    return;
                }
                // Certificate type, validity and issuing authority are only checked for emptiness,
                // not against the prompt text.
                if(TextUtils.isEmpty(s_certType)) {
                    ToastUtils.showText("请输入证件类型");
                    return;
                }
                // certNo comes from the loaded record's userCertNo, not from a text view;
                // tvCertNum shows only the starred form.
                if(TextUtils.isEmpty(certNo)) {
                    ToastUtils.showText("请输入证件号码");
                    return;
                }
                // 证件号码必须与上传图片识别结果一致
                if(certNoMismatch) {
                    ToastUtils.showText("证件号码不一致");
                    return;
                }
                if(TextUtils.isEmpty(s_invalidDate)) {
                    ToastUtils.showText("请输入证件有效期");
                    return;
                }
                if(TextUtils.isEmpty(s_certAuthority)) {
                    ToastUtils.showText("请输入证件签发机关");
                    return;
                }
                // With cardType "1" the server-held images are sent. In mode 1 a matching
                // recognition copies newly taken pictures into those fields, so fresh photos are
                // sent on this path too. With cardType "0" both local images are required.
                if ("1".equals(cardType)) {
                    if (TextUtils.isEmpty(serverFrontImage)) {
                        ToastUtils.showText("请上传人像面");
                        return;
                    }
                    if (TextUtils.isEmpty(serverBackImage)) {
                        ToastUtils.showText("请上传国徽面");
                        return;
                    }
                    saveFullInfo(this, cardType, name, s_gender, s_nation, s_birthDate, s_certType, s_residence,
                            certNo, s_invalidDate, s_certAuthority, serverFrontImage,
                            serverBackImage);
                } else if ("0".equals(cardType)) {
                    if (TextUtils.isEmpty(frontImageBase64)) {
                        ToastUtils.showText("请上传人像面");
                        return;
                    }
                    if (TextUtils.isEmpty(backImageBase64)) {
                        ToastUtils.showText("请上传国徽面");
                        return;
                    }
                    saveFullInfo(this, cardType, name, s_gender, s_nation, s_birthDate, s_certType, s_residence,
                            certNo, s_invalidDate, s_certAuthority, frontImageBase64,
                            backImageBase64);
                }
            }else if(displayMode == 2){
                // Mode 2 needs only a loaded userName. With cardType "1" each side sends its local
                // image if one exists and otherwise the server image, so the user can replace just
                // one side.
                if (TextUtils.isEmpty(userName)) {
                    ToastUtils.showText("请完善信息");
                    return;
                }
                if ("1".equals(cardType)) {
                    savePhotos(this,cardType,
                            TextUtils.isEmpty(frontImageBase64) ? serverFrontImage : frontImageBase64,
                            TextUtils.isEmpty(backImageBase64) ? serverBackImage : backImageBase64);
                } else if ("0".equals(cardType)){
                    if (TextUtils.isEmpty(frontImageBase64)) {
                        ToastUtils.showText("请上传人像面");
                        return;
                    }
                    if (TextUtils.isEmpty(backImageBase64)) {
                        ToastUtils.showText("请上传国徽面");
                        return;
                    }
                    savePhotos(this,cardType, frontImageBase64, backImageBase64);
                }

            }

        } else if (id == R.id.xaid_oldman_basic_info_idcard_front) {

            // 展示获取图片弹窗
            showPhotoDialog("humanFace");

        } else if (id == R.id.xaid_oldman_basic_info_idcard_back) {
            // 展示获取图片弹窗
            showPhotoDialog("nationalEmblem");
        }
    }

    /**
     * Translates the display labels back into codes. "男" becomes gender "0" and "女" becomes "1";
     * any other text leaves out the gender key. Likewise, a certificate type label outside the
     * listed ones leaves out userCertType. In mode 1 both loadPersonInfo and fillIdCardInfo set
     * the type view to "身份证", so that label normally maps to "1".
     */
    public final void saveFullInfo(Context context, String type, String name, String gender, String nation,
                              String birthDate,
                              String certType, String address, String certNo, String invalidDate, String certAuthority,
                              String frontImg, String backImg) {
        try {
            JSONObject params = new JSONObject();
            // AppConfig2.verifyEnabled decides whether the other person's openId or the user's own
            // openId is sent. loadPersonInfo and savePhotos make the same choice.
            if (AppConfig2.verifyEnabled) {
                params.put("openId", personInfo1.getOtherPersonOpenId());
            } else {
                params.put("openId", personInfo1.getOpenId());
            }
            params.put("type", type);
            params.put("userName", name);
            if("男".equals(gender)) {
                params.put("gender", "0");
            }else if("女".equals(gender)) {
                params.put("gender", "1");
            }
            params.put("nation", nation);
            params.put("birthDate", birthDate);
            params.put("permanentAddress", address);
            if("身份证".equals(certType)) {
                params.put("userCertType", "1");
            }else if("港澳居民来往内地通行证".equals(certType)) {
                params.put("userCertType", "516");
            }else if("台湾居民来往大陆通行证".equals(certType)){
                params.put("userCertType", "511");
            }else if("外国人永久居留身份证".equals(certType)){
                params.put("userCertType", "553");
            }else if("其他".equals(certType)){
                params.put("userCertType", "3");
            }

            params.put("userCertNo", certNo);
            // isChooseAddress is echoed back from the last loadPersonInfo; nothing on this page
            // edits it.
            params.put("isChooseAddress", isChooseAddress);
            params.put("expiryDate", invalidDate);
            params.put("certificateAuthority", certAuthority);

            // The images go in a separate object passed to SignVerifier alongside the params.
            // Their keys are the same ones loadPersonInfo reads back from imageData.
            JSONObject images = new JSONObject();
            String frontKey, backKey;
            frontKey = "idcardPortraitFace";
            backKey = "idcardNationalEmblem";
            images.put(frontKey, frontImg);
            images.put(backKey, backImg);

            // On success the record is reloaded, which also resets cardType, the server images and
            // the shown pictures to what the server now holds.
            SignVerifier.getInstance().requestSignAndDismiss(context, true, false,
                    ApiEndpoints.personBaseMsgSave,
                    params, images, new SignVerifier.ObjectCallback() {
                        @Override
                        public void onSuccess(JSONObject result, JSONObject data) {
                            ToastUtils.showText("保存成功");
                            loadPersonInfo(context);
                        }

                        @Override
                        public void onError(String errorMsg, String code) {
                            showErrorToast(errorMsg,code);
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Request code 18 with RESULT_OK is handed to PhotoCaptureHelper.handleResult. Code 17 with
     * result code 1 carries no side, so handleImage resolves it from pendingSide. Codes 2 and 1
     * match the arguments captureImage passes to openCamera (back and front) and are processed
     * only when the result code is 17.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(18 == requestCode){
            if (RESULT_OK == resultCode && data != null) {
                PhotoCaptureHelper.getInstance().handleResult(this,data);
            }
        } else if (17 == requestCode) {
            if (1 == resultCode) {
                if(data != null){
                    String imagePath = IntentExtras.getImagePath(data);
                    if (!TextUtils.isEmpty(imagePath)) {
                        handleImage(imagePath, requestCode);
                    }
                }

            }
        } else if (2 == requestCode) {
            String imagePath = IntentExtras.getImagePath(data);
            if (!TextUtils.isEmpty(imagePath)) {
                if (17 == resultCode) {
                    // 获取bitmap后需要压缩后才可以进行图片识别
                    handleImage(imagePath, requestCode);
                }
            }
        } else if (1 == requestCode) {
            String imagePath = IntentExtras.getImagePath(data);
            if (!TextUtils.isEmpty(imagePath)) {
                if (17 == resultCode) {
                    // 获取bitmap后需要压缩后才可以进行图片识别
                    handleImage(imagePath, requestCode);
                }
            }
        }
    }
    /**
     * Compresses the image, decodes the output file, shows the bitmap on the matching side and
     * stores its Base64; in mode 1 it then runs recognition. If the bitmap cannot be decoded, or
     * compression reports an error, the page is left unchanged.
     */
    public final void handleImage(String imagePath, final int requestCode) {
        ImageCompressor2.with(BrideRaOldManBasicInfoActivity.this)
                .load(imagePath)
                .setQuality(100)
                .filter(new CompressPredicate() {
                    @Override
                    public boolean accept(String s) {
                        // Returns false for empty paths and for GIFs, compared case-insensitively:
                        // "scan.GIF" becomes "scan.gif" and ends with ".gif", so it is rejected.
                        return !TextUtils.isEmpty(s) && !s.toLowerCase().endsWith(".gif");
                    }
                })
                .setListener(new CompressListener() {
                    @Override
                    public void onStart() {
                        // 压缩开始前调用
                    }

                    @Override
                    public void onSuccess(File file) {
                        Bitmap bitmap = BitmapDecoder.with(BrideRaOldManBasicInfoActivity.this).decode(file);
                        if (bitmap == null) {
                            return;
                        }

                        // Code 2 means the back side and code 1 the front. For code 17 the side
                        // comes from pendingSide, and any other pendingSide value stores nothing.
                        if (2 == requestCode) {
                            setBackImage(bitmap);
                            backImageBase64 = ImageEncoder.toBase64(bitmap);
                            // recognizeIdCard needs both sides and returns early otherwise. The
                            // first picture therefore triggers a request only if the server
                            // already holds the other side's image.
                            if(displayMode == 1) {
                                recognizeIdCard(); // 调用识别接口
                            }
                        } else if (1 == requestCode) {
                            setFrontImage(bitmap);
                            frontImageBase64 = ImageEncoder.toBase64(bitmap);
                            if(displayMode == 1) {
                                recognizeIdCard(); // 调用识别接口
                            }
                        } else if (17 == requestCode) {
                            // 根据标识判断当前识别的是人像面还是国徽面
                            if (TextUtils.equals(pendingSide, "nationalEmblem")) {
                                setBackImage(bitmap);
                                backImageBase64 = ImageEncoder.toBase64(bitmap);
                                if(displayMode == 1) {
                                    recognizeIdCard(); // 调用识别接口
                                }
                            } else if (TextUtils.equals(pendingSide, "humanFace")) {
                                setFrontImage(bitmap);
                                frontImageBase64 = ImageEncoder.toBase64(bitmap);
                                if(displayMode == 1) {
                                    recognizeIdCard(); // 调用识别接口
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // 当压缩过程出现问题时调用
                    }
                }).launch();
    }

    /**
     * Sends both sides for recognition, preferring the local Base64 of each side over the server
     * copy. If either side has neither, no request is sent. The "type" parameter is the fixed
     * value "0".
     */
    public final void recognizeIdCard() {
        JSONObject params = new JSONObject();
        JSONObject images = new JSONObject();
        try {
            params.put("type", "0");
            if (!TextUtils.isEmpty(frontImageBase64)) {
                // 优先使用本地上传的图片
                images.put("imgFront", frontImageBase64);

            } else if (!TextUtils.isEmpty(serverFrontImage)) {
                // 否则使用服务端返回的图片
                images.put("imgFront", serverFrontImage);
            } else {
                return;
            }

            // 处理第二张图片
            if (!TextUtils.isEmpty(backImageBase64)) {
                // 优先使用本地上传的图片
                images.put("imgBack", backImageBase64);
            } else if (!TextUtils.isEmpty(serverBackImage)) {
                // 否则使用服务端返回的图片
                images.put("imgBack", serverBackImage);
            } else {
                return;
            }

            // The endpoint is PathConfig.tempPath followed by a fixed relative path, unlike the
            // save and load calls, which use ApiEndpoints constants.
            SignVerifier.getInstance().requestSignAndDismiss(this, true, true,
                    PathConfig.tempPath+"api/payment/wallet/account/OCRinfo",
                    params, images, new SignVerifier.ObjectCallback() {
                @Override
                public void onSuccess(JSONObject data, JSONObject imageData) {
                    // optString returns "" for absent keys, so missing response fields become
                    // empty strings rather than null.
                    BrideRaIdCardMsgEntity idCardMsgEntity = new BrideRaIdCardMsgEntity();
                    idCardMsgEntity.setAddress(data.optString("address"));
                    idCardMsgEntity.setBirthday(data.optString("birthday"));
                    String certNoNew = data.optString("certNo");
                    idCardMsgEntity.setCertNo(certNoNew);
                    idCardMsgEntity.setCustName(data.optString("custName"));
                    idCardMsgEntity.setGender(data.optString("gender"));
                    idCardMsgEntity.setNation(data.optString("nation"));
                    idCardMsgEntity.setPoliceOffice(data.optString("policeOffice"));
                    idCardMsgEntity.setValidityDate(data.optString("validityDate"));



                    // The stored number must equal the recognized one. For example, if the
                    // response lacks certNo, "" is compared against the stored number and counts
                    // as a mismatch. In that case the fields are not filled and ocrName keeps any
                    // earlier value.
                    if(!certNo.equals(certNoNew)) {
                        certNoMismatch = true;
                        ToastUtils.showText("证件号码不一致");
                    }else{

                        certNoMismatch = false;
                        //页面填充OCR识别的字段
                        fillIdCardInfo(idCardMsgEntity);

                        // 保存OCR结果中的姓名
                        ocrName = idCardMsgEntity.getCustName();

                        // 在请求成功后，将本地Base64图片赋值给serverFrontImage和serverBackImage
                        if (!TextUtils.isEmpty(frontImageBase64)) {
                            serverFrontImage = frontImageBase64;
                        }
                        if (!TextUtils.isEmpty(backImageBase64)) {
                            serverBackImage = backImageBase64;
                        }
                    }

                }

                @Override
                public void onError(String errMsg, String code) {
                    showErrorToast(errMsg,code);
                    // A failed call also blocks saving, through the same flag as a mismatch.
                    certNoMismatch = true;
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the recognized values into the mode 1 views. The certificate number view is not
     * touched, so it keeps the starred number, and the type is set to "身份证" whatever was
     * recognized.
     */
    public final void fillIdCardInfo(BrideRaIdCardMsgEntity cardMsgEntity) {
        /** 性别 */
        tvGender.setText(cardMsgEntity.getGender());
        /** 民族 */
        tvNation.setText(cardMsgEntity.getNation());
        /** 生日 */
        tvBirthDate.setText(cardMsgEntity.getBirthday());
        /** 户籍地址 */
        tvResidence.setText(cardMsgEntity.getAddress());

        tvInvalidDateLevel1.setText(cardMsgEntity.getValidityDate());
        tvAuthority.setText(cardMsgEntity.getPoliceOffice());
        /** 证件类型 */
        tvCertType.setText("身份证");
    }

    /**
     * Fetches the record for the chosen openId, stores every field, and lays out the page by
     * certificate type. It runs after permission checks, after each grant and after each
     * successful save.
     */
    public final void loadPersonInfo(Context context) {
        try {
            // 构建请求参数
            JSONObject params = new JSONObject();
            if (AppConfig2.verifyEnabled) {
                params.put("openId", personInfo1.getOtherPersonOpenId());
            } else {
                params.put("openId", personInfo1.getOpenId());
            }
            SignVerifier.getInstance().requestSignAndDismiss(context,true,true,
                    ApiEndpoints.personBaseMsg,
                    params, null, new SignVerifier.ObjectCallback() {
                        @Override
                        public void onSuccess(JSONObject data, JSONObject imageData) {
                            userName = data.optString("userName");
                            gender = data.optString("gender");
                            nation = data.optString("nation");
                            birthDate = data.optString("birthDate");
                            certType = data.optString("userCertType");
                            certNo = data.optString("userCertNo");
                            starCertNo = data.optString("starUserCertNo");
                            permanentAddress = data.optString("permanentAddress");
                            isChooseAddress = data.optString("isChooseAddress");
                            nationality = data.optString("nationality");
                            expiryDate = data.optString("expiryDate");
                            certAuthority = data.optString("certificateAuthority");

                            // 获取服务器返回的身份证图片
                            serverFrontImage = imageData.optString("idcardPortraitFace");
                            serverBackImage = imageData.optString("idcardNationalEmblem");

                            // In mode 1 only non-empty values overwrite the views, so any other
                            // field keeps its recognized or prompt text.
                            if ("1".equals(certType)){
                                tvCertTitle.setText("身份证照片");
                                displayMode = 1;
                                tvCertType.setText("身份证");
                                tvCertBack.setText("国徽面");
                                llIdentityLevel1.setVisibility(View.VISIBLE);
                                llIdentityLevel2.setVisibility(View.GONE);

                                if(!TextUtils.isEmpty(nation)) {
                                    tvNation.setText(nation);
                                }
                                if(!TextUtils.isEmpty(birthDate)) {
                                    tvBirthDate.setText(birthDate);
                                }
                                if(!TextUtils.isEmpty(permanentAddress)) {
                                    tvResidence.setText(permanentAddress);
                                }
                                if(!TextUtils.isEmpty(starCertNo)) {
                                    tvCertNum.setText(starCertNo);
                                }
                                if(!TextUtils.isEmpty(expiryDate)) {
                                    tvInvalidDateLevel1.setText(expiryDate);
                                }
                                if(!TextUtils.isEmpty(certAuthority)) {
                                    tvAuthority.setText(certAuthority);
                                }
                            }else {
                                // Certificate types other than "516", "511" and "553", for example
                                // "3", leave the type view and the back-side label as they were.
                                tvCertTitle.setText("证件照片");
                                displayMode = 2;
                                llIdentityLevel1.setVisibility(View.GONE);
                                llIdentityLevel2.setVisibility(View.VISIBLE);
                                tvCountryLevel2.setText(nationality);
                                tvBirthDateLevel2.setText(birthDate);
                                if ("516".equals(certType)){
                                    tvCertTypeLevel2.setText("港澳居民来往内地通行证");
                                    tvCertBack.setText("背面");
                                }else if ("511".equals(certType)){
                                    tvCertTypeLevel2.setText("台湾居民来往内地通行证");
                                    tvCertBack.setText("背面");
                                }else if ("553".equals(certType)){
                                    tvCertTypeLevel2.setText("外国人永久居留身份证");
                                    tvCertBack.setText("国徽面");
                                }
                                if(!TextUtils.isEmpty(starCertNo)) {
                                    tvCertNumLevel2.setText(starCertNo);
                                }
                                if(!TextUtils.isEmpty(expiryDate)) {
                                    tvInvalidDateLevel2.setText(expiryDate);
                                }
                            }


                            //公共展示字段
                            if(!TextUtils.isEmpty(userName)) {
                                tvUsername.setText(userName);
                            }
                            // Maps gender code "0" to "男" and "1" to "女"; saveFullInfo converts
                            // these labels back. Any other code leaves the view as it was.
                            if("0".equals(gender)) {
                                tvGender.setText("男");
                            } else if("1".equals(gender)) {
                                tvGender.setText("女");
                            }

                            // 判断图片是否非空
                            if (!TextUtils.isEmpty(serverFrontImage) && !TextUtils.isEmpty(serverBackImage)) {
                                cardType = "1";
                                Bitmap bitmap_f = BitmapUtils.fromBase64(serverFrontImage);
                                ivIdCardFront.setImageBitmap(bitmap_f);
                                Bitmap bitmap_b = BitmapUtils.fromBase64(serverBackImage);
                                ivIdCardBack.setImageBitmap(bitmap_b);
                            } else {
                                cardType = "0";
                                ivIdCardFront.setImageResource(R.mipmap.xaid_img_idcard_face);
                                ivIdCardBack.setImageResource(R.mipmap.xaid_img_idcard_guohui);
                            }
                        }

                        @Override
                        public void onError(String errMsg, String code) {
                            showErrorToast(errMsg, code);
                            // 显示默认图片
                            ivIdCardFront.setImageResource(R.mipmap.xaid_img_idcard_face);
                            ivIdCardBack.setImageResource(R.mipmap.xaid_img_idcard_guohui);
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存老人及家属中的老人人像面和国徽面
     */
    public final void savePhotos(Context context, String type, String urlFront, String urlBack) {
        try {
            // Unlike saveFullInfo, this sends the stored record fields from loadPersonInfo rather
            // than the text views. Gender and certType are therefore already codes, and the
            // endpoint is the same as saveFullInfo's.
            JSONObject params = new JSONObject();
            if (AppConfig2.verifyEnabled) {
                params.put("openId", personInfo1.getOtherPersonOpenId());
            } else {
                params.put("openId", personInfo1.getOpenId());
            }
            params.put("type", type);
            params.put("userName", userName);
            params.put("gender", gender);
            params.put("birthDate", birthDate);
            params.put("userCertType", certType);
            params.put("userCertNo", certNo);
            params.put("expiryDate", expiryDate);

            JSONObject images = new JSONObject();
            String frontKey, backKey;
            frontKey = "idcardPortraitFace";
            backKey = "idcardNationalEmblem";
            images.put(frontKey, urlFront);
            images.put(backKey, urlBack);

            SignVerifier.getInstance().requestSignAndDismiss(context, true, false,
                    ApiEndpoints.personBaseMsgSave,
                    params, images, new SignVerifier.ObjectCallback() {
                        @Override
                        public void onSuccess(JSONObject data1, JSONObject data2) {
                            ToastUtils.showText("保存成功");
                            loadPersonInfo(context);
                        }

                        @Override
                        public void onError(String errorMsg, String code) {
                            showErrorToast(errorMsg,code);
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only updates the view; the caller does the Base64 encoding.
     */
    public final void setFrontImage(Bitmap bitmap) {
        ivIdCardFront.setImageBitmap(bitmap);
    }
    public final void setBackImage(Bitmap bitmap) {
        ivIdCardBack.setImageBitmap(bitmap);
    }

    /**
     * Opens the gallery straight away once permissions are settled. Otherwise it records the
     * action so that onGranted can open the gallery after the user grants access.
     */
    public final void selectPhoto() {
        if (!needPermissionRequest) {
            PhotoCaptureHelper.getInstance().openGallery(this);
        } else {
            // 首次需要申请权限
            pendingAction = "selectPhoto";
            requestStoragePermissions();
        }
    }
    /**
     * Uses request code 124. When nothing is denied it clears the flag and reloads the record
     * instead; pendingAction is not acted on in that branch, so the user's next tap opens the
     * camera or gallery directly.
     */
    public void requestStoragePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (permissionHelper.hasAnyDenied(PERMISSIONS)) {
                permissionHelper.requestPermissions(this,
                        124,
                        PERMISSIONS,
                        PERMISSION_RATIONALES);
            } else {
                needPermissionRequest = false;
                loadPersonInfo(this);
            }
        } else {
            needPermissionRequest = false;
            loadPersonInfo(this);
        }
    }

    /**
     * Side "nationalEmblem" opens the camera with request code 2 and "humanFace" with code 1, and
     * onActivityResult maps these codes back to the sides. Any other side string opens nothing.
     */
    public final void captureImage(String side) {
        captureSide = side;
        if (!needPermissionRequest) {
            if("nationalEmblem".equals(side)) {
                PhotoCaptureHelper.getInstance().openCamera(this, 2);
            }else if("humanFace".equals(side)) {
                PhotoCaptureHelper.getInstance().openCamera(this, 1);
            }

        } else {
            // 首次申请权限
            pendingAction = "openCamera";
            requestStoragePermissions();
        }

    }

    /**
     * pendingSide is set before the dialog opens, because gallery results come back without a
     * side. "takePhoto" goes to captureImage and "gallery" to selectPhoto.
     */
    public final void showPhotoDialog(String side) {
        pendingSide = side; // 记录当前选择的证件面
        TakePhotoDialog takePhotoDialog = new TakePhotoDialog(this);
        takePhotoDialog.create().show();
        takePhotoDialog.setOnSelectListener(new TakePhotoDialog.OnSelectListener() {
            @Override
            public void onSelect(String type) {
                if ("takePhoto".equals(type)) {
                    captureImage(side);
                } else if ("gallery".equals(type)) {
                    selectPhoto();
                }
            }
        });
    }

    /**
     * Each grant reloads the record and then resumes any deferred action. The camera side comes
     * from captureSide, which is cleared afterwards, and pendingAction is cleared at the end.
     */
    @Override
    public void onGranted(int requestCode) {
        LogUtils2.log("mEventType=" + pendingAction);
        needPermissionRequest = false; // 更新权限状态
        loadPersonInfo(this);
        // 权限授予后根据挂起事件继续操作
        if ("openCamera".equals(pendingAction)) {
            if("nationalEmblem".equals(captureSide)) {
                PhotoCaptureHelper.getInstance().openCamera(this, 2);
            }else if("humanFace".equals(captureSide)) {
                PhotoCaptureHelper.getInstance().openCamera(this, 1);
            }
            captureSide = "";
        } else if ("selectPhoto".equals(pendingAction)) {
            PhotoCaptureHelper.getInstance().openGallery(this);
        }

        pendingAction = ""; // 清空状态
    }

    /**
     * Shows the settings dialog for the denied permissions. Keeping the flag true means the next
     * photo tap asks for permissions again.
     */
    @Override
    public void onDenied(int requestCode, String[] grantedPermissions, String[] deniedPermissions) {
        permissionHelper.showSettingsDialog(this,
                requestCode,
                deniedPermissions);
        needPermissionRequest = true;
    }

    /**
     * Passes the result to the helper with this activity as the callback, which leads to onGranted
     * or onDenied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
