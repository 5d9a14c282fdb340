package app.bridera.wallet;

import android.content.Context;
import android.text.TextUtils;

import com.lorriren.xaid.module.receive.bean.BrideRaReceiveResultEntity;

import org.json.JSONException;
import org.json.JSONObject;

import app.api.endpoints.ApiEndpoints;
import app.api.endpoints.AppConfig2;
import app.api.endpoints.PathConfig;
import app.identity.auth.SignVerifier;
import app.identity.callback.CarrierCallbackTag;
import app.identity.callback.ResultCallbackExt;
import app.logging.DeviceUtils;
import app.logging.ToastUtils;
import app.ui.mvp.BasePresenter;
import app.validation.ValidateUtils;

/**
 * 身份核验控制类
 */
public class IdentityCertifyPresenter extends BasePresenter<ResultCallbackExt> implements CarrierCallbackTag {

    /**
     * 提交认证
     *
     * @param context   上下文
     * @param bizType   业务登记码
     * @param faceImg   人脸照片
     * @param isApprove 是否是认证流程
     * @param authData  身份证认证数据
     * @param certType  证件类型名称
     * @param certNo    证件号码
     * @param userName  姓名
     */
    public void submitVerification(Context context, String bizType, String faceImg, boolean isApprove, String authData, String certType, String certNo, String userName) {
        // Does nothing when no view is attached, so nothing is validated or sent.
        if (view == null) {
            return;
        }
        // The phone number comes from getPhoneNumber and the SMS code from getSmsCode. This
        // method only checks that they are not empty; their format is checked in
        // submitIdentityCertify.
        String phoneNumber = view.getPhoneNumber();
        String smsCode = view.getSmsCode();

        //验证手机号码
        if (TextUtils.isEmpty(phoneNumber)) {
            ToastUtils.showText("请输入手机号码");
            return;
        }

        //验证短信验证码
        if (TextUtils.isEmpty(smsCode)) {
            ToastUtils.showText("请输入短信验证码");
            return;
        }

        //提交身份核验
        submitIdentityCertify(context, phoneNumber, smsCode, bizType, faceImg, isApprove, authData, certType, certNo, userName);
    }

    /**
     * 请求验证码
     *
     * @param context      上下文
     * @param phone        手机号码
     * @param bizType      业务类型
     * @param isCertifying 是否是认证流程
     */
    public void sendSmsCode(Context context, String phone, String bizType, boolean isCertifying) {
        // Only a missing view stops the request. The phone number is not checked for emptiness or
        // format before it is sent.
        if (view == null) {
            return;
        }

        //请求短信验证码
        requestSmsCode(context, phone, bizType, isCertifying);
    }

    /**
     * 提交手机号码验证请求
     *
     * @param context 上下文
     * @param json    请求参数
     */
    public void startFaceAuth(Context context, JSONObject json) {
        // Posts the caller-built JSON to phoneCodeCheck, the same endpoint submitIdentityCertify
        // uses for the approval flow when verifyEnabled is off. Success calls onStatusClear and
        // failure calls onStatusChange. Either result is dropped when getView() returns null.
        SignVerifier.getInstance().requestSignAndDismiss(context, true, true, ApiEndpoints.phoneCodeCheck, json, null, new SignVerifier.ObjectCallback() {
            @Override
            public void onSuccess(JSONObject jsonParam, JSONObject jsonExtra) {
                if (getView() != null)
                    getView().onStatusClear();
            }

            @Override
            public void onError(String errorCode, String message) {
                if (getView() != null)
                    getView().onStatusChange(errorCode, message);
            }
        });
    }

    /**
     * 提交认证
     *
     * @param context   上下文
     * @param mobile    手机号码
     * @param smsCode   验证码
     * @param bizType   业务类型
     * @param faceImg   照片
     * @param isApprove 是否是认证流程
     * @param authData  身份证认证数据
     * @param certType  证件类型名称
     * @param certNo    证件号码
     * @param userName  姓名
     */
    public final void submitIdentityCertify(Context context, String mobile, String smsCode, String bizType, final String faceImg, boolean isApprove, String authData, String certType, String certNo, String userName) {
        // Both checks run before either is reported, but the phone error comes first. With a bad
        // phone and a bad code, only the phone message is shown.
        boolean isPhone = ValidateUtils.isPhoneNumber(mobile);
        boolean isCode = ValidateUtils.isSmsCode(smsCode);
        if (!isPhone) {
            ToastUtils.showText("手机号码错误");
            return;
        }

        if (!isCode) {
            ToastUtils.showText("验证码错误");
            return;
        }

        //请求参数
        JSONObject json;
        try {
            json = new JSONObject();
            String signPath = ApiEndpoints.basicSign;

            // With verifyEnabled on, the request always goes to the "other/sign" path with the
            // full identity payload, and isApprove is ignored.
            if (AppConfig2.verifyEnabled) {
                signPath = PathConfig.tempPath + "api/basic/other/sign";
                json.put("openIdMain", AppConfig2.userInfo.getOpenId());//登录用户的身份ID
                json.put("bsn", bizType);//业务登记码
                //证件类型
                if ("居民身份证".equals(certType)) {
                    // Certificate names map to a numeric userCertType: 1, 516, 511 or 553, or 3
                    // for "其他". The first four are the same certType values IdentityQueryPresenter
                    // validates.
                    json.put("userCertType", 1);
                } else if ("港澳居民来往内地通行证".equals(certType) || "台湾居民来往大陆通行证".equals(certType) || "外国人永久居留身份证".equals(certType)) {
                    if ("港澳居民来往内地通行证".equals(certType)) {
                        json.put("userCertType", 516);
                    } else if ("台湾居民来往大陆通行证".equals(certType)) {
                        json.put("userCertType", 511);
                    } else {
                        json.put("userCertType", 553);
                    }
                } else if ("其他".equals(certType)) {
                    json.put("userCertType", 3);
                }

                // userCertType is set only for the five names above. Any other certType string is
                // sent without that field.
                json.put("userCertNo", certNo);//证件号码
                json.put("userName", userName);//姓名
                json.put("deviceId", DeviceUtils.getDeviceId(context));//设备 ID
                json.put("deviceName", DeviceUtils.getDeviceName());//设备名称
                // carrierTypeId is always 1 in both payloads that carry device data.
                json.put("carrierTypeId", 1);

                json.put("idcardAuthData", authData);//身份证认证数据
                json.put("userPhone", mobile);//手机号码
                json.put("smsCode", smsCode);//验证码

            } else {

                // With verifyEnabled off, isApprove picks both the endpoint and the payload. When
                // true, the request goes to phoneCodeCheck with openId, phone and code. Otherwise
                // it goes to basicSign with bsn, device data, phone and code.
                if (isApprove) {
                    signPath = ApiEndpoints.phoneCodeCheck;
                }

                if (isApprove) {
                    json.put("openId", AppConfig2.userInfo.getOpenId());
                    json.put("userPhone", mobile);
                    json.put("smsCode", smsCode);
                } else {
                    json.put("bsn", bizType);//业务登记码
                    json.put("deviceId", DeviceUtils.getDeviceId(context));//设备 ID
                    json.put("deviceName", DeviceUtils.getDeviceName());//设备名称
                    json.put("carrierTypeId", 1);

                    json.put("userPhone", mobile);//手机号码
                    json.put("smsCode", smsCode);//验证码
                }
            }

            // In every branch, the face image is sent in a separate object passed as the extra
            // argument, not inside json.
            JSONObject papers = new JSONObject();
            papers.put("userFaceImg", faceImg);

            SignVerifier.getInstance().requestSignAndDismiss(context, true, false, signPath, json, papers, new SignVerifier.ObjectCallback() {
                @Override
                public void onSuccess(JSONObject jsonParam, JSONObject jsonExtra) {
                    //身份ID
                    String openId = jsonParam.optString("openId");
                    // Missing fields become "" for openId and 0 for szsfLevel, from the org.json
                    // opt defaults. These values are still delivered to onResultReady.
                    int szsfLevel = jsonParam.optInt("szsfLevel");

                    BrideRaReceiveResultEntity resultEntity = new BrideRaReceiveResultEntity();
                    resultEntity.setOpenId(openId);
                    resultEntity.setSzsfLevel(szsfLevel);
                    if (getView() != null)
                        getView().onResultReady(resultEntity);
                }

                @Override
                public void onError(String errorCode, String message) {
                    if (getView() != null)
                        getView().onStatusFail(errorCode, message);
                }
            });

        } catch (JSONException e) {
            // After a JSONException no request is sent, and neither onResultReady nor onStatusFail
            // fires.
            e.printStackTrace();
        }
    }

    /**
     * 请求验证码
     *
     * @param context      上下文
     * @param phone        手机号码
     * @param bizType      业务登记码
     * @param isCertifying 是否是认证流程
     */
    public final void requestSmsCode(Context context, String phone, String bizType, boolean isCertifying) {
        //短信验证码
        try {
            // When isCertifying is true, only userPhone is posted to "phone/code". When it is
            // false, bsn and userPhone are posted to "sign/smscode".
            String smsPath = PathConfig.tempPath + "api/basic/phone/code";
            if (!isCertifying) {
                smsPath = PathConfig.tempPath + "api/basic/sign/smscode";
            }

            JSONObject phoneData = new JSONObject();
            if (!isCertifying) {
                phoneData.put("bsn", bizType);
            }
            phoneData.put("userPhone", phone);
            // Success calls onStatusDone and failure calls onStatusError.
            SignVerifier.getInstance().requestSignAndDismiss(context, true, true, smsPath, phoneData, null, new SignVerifier.ObjectCallback() {
                @Override
                public void onSuccess(JSONObject jsonParam, JSONObject jsonExtra) {
                    if (getView() != null)
                        getView().onStatusDone();
                }

                @Override
                public void onError(String errorCode, String message) {
                    if (getView() != null)
                        getView().onStatusError(errorCode, message);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 验证手机号码,请求验证码
     *
     * @param context 上下文
     * @param phone   手机号码
     */
    public void requestPhoneCode(Context context, JSONObject phone) {
        // Uses the same "phone/code" path as requestSmsCode with isCertifying true. The body is
        // built by the caller, and results go to onStatusRetry and onStatusNotify instead.
        String smsPath = PathConfig.tempPath + "api/basic/phone/code";
        SignVerifier.getInstance().requestSignAndDismiss(context, true, true, smsPath, phone, null, new SignVerifier.ObjectCallback() {
            @Override
            public void onSuccess(JSONObject jsonParam, JSONObject jsonExtra) {
                if (getView() != null)
                    getView().onStatusRetry();
            }

            @Override
            public void onError(String errorCode, String message) {
                if (getView() != null)
                    getView().onStatusNotify(errorCode, message);
            }
        });
    }
}
