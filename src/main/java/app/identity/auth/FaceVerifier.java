/*
 * Runs a face check for an identity flow and reports the outcome to a FaceVerifyCallback.
 * startProcess either launches live face detection directly and compresses the captured image, or
 * maps the function code to a process name and asks the live FaceVerifier for its configuration,
 * which may hand back an image path. Both routes end in uploadFaceImage, which builds a signed
 * request to the real-person endpoint carrying device details, privacy keys, an openId and the
 * image. A successful online check stamps AppConfig2.startTime, a global that PayPasswordManager
 * also writes.
 */
package app.identity.auth;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.meldavik.live.MeldavikHelper;

import app.api.endpoints.ApiEndpoints;
import app.api.endpoints.AppConfig2;
import app.logging.DeviceUtils;
import app.logging.ToastUtils;
import ewallet.sdk.common.ui.image.BitmapCompressor;
import ewallet.sdk.common.ui.image.BitmapUtils;
import image.compress2.CompressListener;
import image.compress2.CompressPredicate;
import image.compress2.ImageCompressor2;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc: 人脸验证器
 */
public class FaceVerifier {
    /**
     * Result contract for startProcess and uploadFaceImage; it may be invoked from asynchronous
     * callbacks, and a null listener is checked for before each call.
     */
    public interface FaceVerifyCallback {
        void onSuccess();

        void onFailure(String msg, String code);
    }

    private FaceVerifier() {
    }

    /**
     * Holder idiom: the JVM initialises the instance once, on the first getInstance call, with no
     * explicit locking.
     */
    private static class FaceVerifierHolder {
        private static final FaceVerifier instance = new FaceVerifier();

        private static FaceVerifier getInstance() {
            return instance;
        }
    }

    public static FaceVerifier getInstance() {
        return FaceVerifierHolder.getInstance();
    }

    /**
     * Function code 39 goes straight to live detection and returns early; codes 21, 22, 40, 48 and
     * 49 each select a process name and mark the check as real-person; any other code leaves
     * processEn null and isRealPerson false. showLoading and autoHide are forwarded to the upload
     * on the detection route.
     */
    public void startProcess(final Activity activity, int functionCode, final FaceVerifyCallback listener,
                             final boolean isOthers, final String openId, final String orderNo, final boolean showLoading, final boolean autoHide) {
        boolean isRealPerson = false;
        String processEn = null;

        try {
            if (39 == functionCode) {
                // 启动活体检测
                app.face.live.FaceVerifier.getInstance().startMeldavikFace(activity, AppConfig2.resultCode, new MeldavikHelper.IBASFaceCallback() {
                    @Override
                    public void onBASFaceCallbackSuccess(Activity faceActivity, String data) {
                        // Loading is closed as soon as detection returns, before the image is
                        // compressed and uploaded.
                        SignVerifier.getInstance().dismissLoading();
                        // 活体检测成功，压缩人脸图片后上传
                        ImageCompressor2.with(activity).load(data)
                                .setQuality(100)
                                .filter(new CompressPredicate() {
                                    @Override
                                    public boolean accept(String path) {
                                        // Returns false for an empty path or one ending in .gif in
                                        // any letter case, for example face.GIF, so those inputs
                                        // are filtered out of compression.
                                        return !TextUtils.isEmpty(path) && !path.toLowerCase().endsWith(".gif");
                                    }
                                })
                                .setListener(new CompressListener() {
                                    @Override
                                    public void onStart() {

                                    }

                                    @Override
                                    public void onSuccess(File file) {
                                        // The compressed file is decoded back to a bitmap,
                                        // compressed again by BitmapCompressor, Base64-encoded and
                                        // uploaded with isOnline true, because this image comes
                                        // from live detection.
                                        android.graphics.Bitmap bytes = BitmapCompressor.compress(BitmapFactory.decodeFile(file.getAbsolutePath()),
                                                80, true);
                                        String faceImg = BitmapUtils.toBase64(bytes);

                                        uploadFaceImage(activity, faceImg, true, listener, isOthers, openId, orderNo, showLoading, autoHide);
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        if (listener != null) {
                                            // Compression errors reach the caller with the
                                            // exception message in the second argument and null in
                                            // the first.
                                            listener.onFailure(null, e.getMessage());
                                        }
                                    }
                                })
                                .launch();
                    }

                    @Override
                    public void onBASFaceCallbackFail(Activity activity, String error, String errorDetail) {
                        SignVerifier.getInstance().dismissLoading();
                        // A detection failure is shown only as a toast of the detail text; nothing
                        // is passed to the listener on this path.
                        ToastUtils.showText(errorDetail);
                    }
                }, false);
                return;
            } else if (21 == functionCode) {
                // 修改或重置密码
                isRealPerson = true;
                processEn = "forgot-password";
            } else if (22 == functionCode) {
                // 钱包设置
                isRealPerson = true;
                processEn = "ewallet-setting";
            } else if (48 == functionCode) {
                // 修改手机号前身份验证
                app.face.live.FaceVerifier.getInstance().setFlow(true, "修改手机号操作前", "需要本人进行身份验证");
                processEn = "modify-phone";
                isRealPerson = true;
            } else if (49 == functionCode) {
                // 他人个人数据授权验证
                processEn = "other-personal-data";
                isRealPerson = true;
            } else if (40 == functionCode) {
                // 数据授权验证
                processEn = "data-auth";
                isRealPerson = true;
            }

            // With Android's org.json, putting a null processEn removes the key, so an unmatched
            // code sends an empty object, while code 48 sends {"processEn":"modify-phone"}.
            JSONObject faceRequest = new JSONObject();
            faceRequest.put("processEn", processEn);
            // 获取业务类型配置
            app.face.live.FaceVerifier.getInstance().queryFaceConfig(activity, faceRequest, new app.face.live.FaceVerifier.FaceResultCallback() {
                @Override
                public void onResult(boolean needFace, String imagePath, boolean isOnline, String instanceId, String errorMsg) {
                    // needFace with an image path uploads that image; needFace without one counts
                    // as success with no upload; needFace false only closes loading and never
                    // calls the listener.
                    if (needFace) {
                        // 需要做活体
                        if (!TextUtils.isEmpty(imagePath)) {
                            uploadFaceImage(activity, imagePath, isOnline, listener, isOthers, openId, orderNo, isOnline, autoHide);
                        } else {
                            // 其他步骤
                            SignVerifier.getInstance().dismissLoading();
                            if (listener != null) {
                                listener.onSuccess();
                            }
                        }
                    } else {
                        // 活体结果考核异常
                        SignVerifier.getInstance().dismissLoading();
                    }
                }
            }, isRealPerson);

        } catch (JSONException e) {
            // Only JSONObject.put can throw here; the error is printed and the listener is not
            // told.
            e.printStackTrace();
        }
    }

    /**
     * isOthers switches both the level that picks the privacy keys and the openId, taking the
     * other person's level from AppConfig2.userInfo and the openId argument instead of the
     * signed-in user's.
     */
    public void uploadFaceImage(final Context context, String faceImg, final boolean isOnline, final FaceVerifyCallback listener,
                                boolean isOthers, String openId, String orderNo, boolean showLoading, boolean autoHide) {
        int szsfLevel;
        if (isOthers) {
            // 他人实人等级
            szsfLevel = AppConfig2.userInfo.getOtherPersonSzsfLevel();
        } else {
            szsfLevel = AppConfig2.userInfo.getSzsfLevel();
        }

        JSONObject body = new JSONObject();
        JSONObject request = new JSONObject();
        try {
            body.put("carrierTypeId", 1);
            body.put("deviceId", DeviceUtils.getDeviceId(context));
            body.put("deviceName", DeviceUtils.getDeviceName());
            JSONArray privacyKeys = new JSONArray();
            // Level 1 requests name and idNo, and level 2 adds idType, so level 2 gives
            // ["name","idNo","idType"]; any other level sends an empty array.
            if (szsfLevel == 1) {
                privacyKeys.put("name");
                privacyKeys.put("idNo");
            } else if (szsfLevel == 2) {
                privacyKeys.put("name");
                privacyKeys.put("idNo");
                privacyKeys.put("idType");
            }
            body.put("privacyKeys", privacyKeys);
            if (isOthers) {
                // 他人授权，使用他人openId
                body.put("openId", openId);
            } else {
                body.put("openId", AppConfig2.userInfo.getOpenId());
            }
            // orderId is included only for a non-empty order number; null or an empty string omits
            // it.
            if (!TextUtils.isEmpty(orderNo)) {
                body.put("orderId", orderNo);
            }
            // The image goes into request, kept apart from body; both are handed to
            // requestSignAndDismiss for the realpersonOneLevel endpoint.
            request.put("userFaceImg", faceImg);
            SignVerifier.getInstance().requestSignAndDismiss(context, showLoading, autoHide, ApiEndpoints.realpersonOneLevel, body, request, new SignVerifier.ObjectCallback() {
                @Override
                public void onSuccess(JSONObject result, JSONObject request) {
                    SignVerifier.getInstance().dismissLoading();
                    // The liveness timestamp is refreshed only for an online check and only while
                    // AppConfig2.verifyEnabled is false.
                    if (isOnline && !AppConfig2.verifyEnabled) {
                        // 更新活体时间
                        AppConfig2.startTime = System.currentTimeMillis();
                    }
                    if (listener != null) {
                        listener.onSuccess();
                    }
                }

                @Override
                public void onError(String code, String errorDes) {
                    // A toast is shown on every error, with a fixed fallback text when the server
                    // gives no description, before the listener receives the code and description.
                    if (!TextUtils.isEmpty(errorDes)) {
                        ToastUtils.showText(errorDes);
                    } else {
                        ToastUtils.showText("服务器接口异常");
                    }
                    if (listener != null) {
                        listener.onFailure(code, errorDes);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
