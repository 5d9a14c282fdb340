package com.lorriren.xaid.module.receive.helper;

import android.app.Activity;
import android.text.TextUtils;

import com.lorriren.xaid.module.receive.bean.BrideRaReceiveResultEntity;

import org.json.JSONException;
import org.json.JSONObject;

import app.api.endpoints.AppConfig2;
import app.logging.DeviceUtils;
import app.logging.ToastUtils;
import app.identity.auth.SignVerifier;

/**
 * Callback for a SignVerifier request. userName, openId and bsn are kept for the error branches.
 */
public class BrideRaReceiveHelper$42$1 implements SignVerifier.ObjectCallback {
    public final BrideRaReceiveHelper$42 this$1;
    public final String val$userName;
    public final String val$openId;
    public final String val$bsn;

    public BrideRaReceiveHelper$42$1(BrideRaReceiveHelper$42 $outer, String userName, String openId, String bsn) {
        this$1 = $outer;
        val$userName = userName;
        val$openId = openId;
        val$bsn = bsn;
    }

    @Override
    public void onSuccess(JSONObject response, JSONObject input) {
        BrideRaReceiveHelper helper = this$1.this$0;
        Activity activity = this$1.val$activity;
        String userName = val$userName;
        // The face-callback flag is used once and reset. startTime is stamped only when
        // verifyEnabled is false.
        if (helper.mIsBASFaceCallbackSuccess) {
            helper.mIsBASFaceCallbackSuccess = false;
            if (!AppConfig2.verifyEnabled) {
                AppConfig2.startTime = System.currentTimeMillis();
            }
        }
        // optString and optInt give "" and 0 when a key is absent, and those defaults are passed
        // on unchanged.
        String xidCode = response.optString("openId");
        int xidCodeLevel = response.optInt("szsfLevel");
        BrideRaReceiveResultEntity entity = new BrideRaReceiveResultEntity();
        entity.setOpenId(xidCode);
        entity.setSzsfLevel(xidCodeLevel);
        helper.basicGetBrideRaSuccess(activity, entity, userName);
    }

    @Override
    public void onError(String errorCode, String errorMsg) {
        BrideRaReceiveHelper helper = this$1.this$0;
        Activity activity = this$1.val$activity;
        String userName = val$userName;
        String openId = val$openId;
        String bsn = val$bsn;
        // Only 1025 and 1301 get their own handling and return early. An empty code or any other
        // code falls through to the toast below.
        if (!TextUtils.isEmpty(errorCode)) {
            if ("1025".equals(errorCode)) {
                // For these two flags the details query runs only when openId is non-empty;
                // otherwise nothing happens. The other flags report 8001 to their own callback if
                // it is set, and an unlisted flag does nothing.
                if ("showXIDWithPattern".equals(BrideRaReceiveHelper.mFlag) || "quickLogin".equals(BrideRaReceiveHelper.mFlag)) {
                    if (!TextUtils.isEmpty(openId)) {
                        helper.quickQueryBrideRaDetails(activity, true, true, bsn, userName);
                    }
                } else if ("getAuth".equals(BrideRaReceiveHelper.mFlag)) {
                    ToastUtils.showText("数字身份注销或者不存在");
                    if (helper.mAuthCallBack != null) {
                        helper.mAuthCallBack.dataByAuthOnCallBackFail("8001", "数字身份注销或者不存在");
                    }
                } else if ("verifyByXID".equals(BrideRaReceiveHelper.mFlag)) {
                    ToastUtils.showText("数字身份注销或者不存在");
                    if (helper.mBrideRaVerifyCallBack != null) {
                        helper.mBrideRaVerifyCallBack.verifyOnCallBackFail("8001", "数字身份注销或者不存在");
                    }
                } else if ("doPay".equals(BrideRaReceiveHelper.mFlag)) {
                    ToastUtils.showText("数字身份注销或者不存在");
                    if (BrideRaPayIndexHelper.getInstance().mPayResultCallBack != null) {
                        BrideRaPayIndexHelper.getInstance().mPayResultCallBack.payOnCallBackFail("8001", "数字身份注销或者不存在");
                    }
                } else if ("getQrCodeData".equals(BrideRaReceiveHelper.mFlag)) {
                    ToastUtils.showText("数字身份注销或者不存在");
                    if (helper.mBrideRaQrcodeCallBack != null) {
                        helper.mBrideRaQrcodeCallBack.qrcodeOnCallBackFail("8001", "数字身份注销或者不存在");
                    }
                } else if ("thirdApplicationScanUserOwner".equals(BrideRaReceiveHelper.mFlag) || "thirdApplicationScanUserXaid".equals(BrideRaReceiveHelper.mFlag)) {
                    // This branch shows no toast, unlike the others, and passes 0 as the first
                    // argument.
                    if (helper.mThirdApplicationScanCallBack != null) {
                        helper.mThirdApplicationScanCallBack.thirdAppScanOnCallBackFail(0, "8001", "数字身份注销或者不存在");
                    }
                }
                return;
            } else if ("1301".equals(errorCode)) {
                // Frozen identity: request an unfreeze for this device
                try {
                    JSONObject info = new JSONObject();
                    info.put("bsn", bsn);
                    info.put("carrierTypeId", 1);
                    info.put("deviceId", DeviceUtils.getDeviceId(activity));
                    info.put("deviceName", DeviceUtils.getDeviceName());
                    // This sends the unfreeze without a confirm dialog, unlike the 1301 path in
                    // $40. A JSONException only prints the trace and no callback fires.
                    helper.xidUnfreeze(activity, false, true, info, null, new BrideRaReceiveHelper$42$1$1(this));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return;
            }
        }
        // The fixed fallback text is shown when errorMsg is empty.
        if (!TextUtils.isEmpty(errorMsg)) {
            ToastUtils.showText(errorMsg);
        } else {
            ToastUtils.showText("服务器接口异常");
        }
    }
}
