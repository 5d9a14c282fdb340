/*
 * Handles the answer to a quick identity lookup request made through SignVerifier. On success it
 * copies the openId and szsfLevel from the response into a result entity and hands it, with ctid
 * as the user name, to the shared BrideRaReceiveHelper. On error it branches on the code: 1025 is
 * routed by the helper's static mFlag to whichever waiting callback fits, 1301 triggers an
 * unfreeze request for this device, and any other code shows a toast.
 */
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
 * quick/get's answer. ctid stands where the code passes the user name; openId and bsn are kept for the
 * error branches.
 */
public class QuickGetApplyObjectCallBack implements SignVerifier.ObjectCallback{

    private final String ctid;
    private final String idCardData;
    private final String bsn;
    /**
     * Enclosing callback; its helper, context and openId are read at answer time, so they must be
     * set before SignVerifier responds.
     */
    private final QuickGetApplyCallBack outer;

    public QuickGetApplyObjectCallBack(QuickGetApplyCallBack outer, String ctid, String idCardData, String bsn) {
        this.outer = outer;
        this.ctid = ctid;
        this.idCardData = idCardData;
        this.bsn = bsn;
    }

    /**
     * Runs on a successful lookup; the context is cast to Activity, so the enclosing callback must
     * have been built with an Activity.
     */
    @Override
    public void onSuccess(JSONObject response, JSONObject input) {
        BrideRaReceiveHelper helper = outer.helper;
        Activity activity = (Activity) outer.context;
        String userName = ctid;
        // The face-check flag is one-shot: it is cleared here, and startTime is restamped only
        // when verifyEnabled is false.
        if (helper.mIsBASFaceCallbackSuccess) {
            helper.mIsBASFaceCallbackSuccess = false;
            if (!AppConfig2.verifyEnabled) {
                AppConfig2.startTime = System.currentTimeMillis();
            }
        }
        // optString and optInt never throw, so a response without these keys still yields an
        // entity, with openId "" and level 0.
        String xidCode = response.optString("openId");
        int xidCodeLevel = response.optInt("szsfLevel");
        BrideRaReceiveResultEntity entity = new BrideRaReceiveResultEntity();
        entity.setOpenId(xidCode);
        entity.setSzsfLevel(xidCodeLevel);
        helper.basicGetBrideRaSuccess(activity, entity, userName);
    }

    /**
     * A null or empty errorCode skips both special codes and falls through to the toast at the
     * end.
     */
    @Override
    public void onError(String errorCode, String errorMsg) {
        BrideRaReceiveHelper helper = outer.helper;
        Activity activity = (Activity) outer.context;
        String userName = ctid;
        if (!TextUtils.isEmpty(errorCode)) {
            if ("1025".equals(errorCode)) {
                // mFlag is static, so the branch chosen reflects whichever flow last set it, not
                // necessarily the one that sent this request.
                if ("showXIDWithPattern".equals(BrideRaReceiveHelper.mFlag) || "quickLogin".equals(BrideRaReceiveHelper.mFlag)) {
                    // Here no toast is shown; the details query is retried with bsn only when the
                    // enclosing callback holds a non-empty openId, otherwise nothing happens.
                    if (!TextUtils.isEmpty(outer.openId)) {
                        helper.quickQueryBrideRaDetails(activity, true, true, bsn, userName);
                    }
                } else if ("getAuth".equals(BrideRaReceiveHelper.mFlag)) {
                    ToastUtils.showText("数字身份注销或者不存在");
                    // Each flow's listener is null-checked; a missing listener still gets the
                    // toast but no failure report.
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
                    // Unlike the other flows, third-party scan failures get no toast, only the
                    // callback with index 0.
                    if (helper.mThirdApplicationScanCallBack != null) {
                        helper.mThirdApplicationScanCallBack.thirdAppScanOnCallBackFail(0, "8001", "数字身份注销或者不存在");
                    }
                }
                // Returning here means a 1025 with an unmatched mFlag ends silently, without the
                // generic toast below.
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
                    // Receives the result of the unfreeze that $42$1 sends on error 1301.
                    helper.xidUnfreeze(activity, false, true, info, null, new BrideRaReceiveHelper.XidUnfreezeCallBack() {
                        // Unfreeze succeeded: the global userInfo is updated to the new openId and
                        // level with both status fields set to "1" before the QR screen opens and
                        // the openId is reported to the app.
                        @Override
                        public void onXidUnfreezeSuccess(BrideRaReceiveResultEntity entity) {
                            BrideRaReceiveHelper helper = outer.helper;
                            String xidCode = entity.getOpenId();
                            int xidCodeLevel = entity.getSzsfLevel();
                            AppConfig2.userInfo.setOpenId(xidCode);
                            AppConfig2.userInfo.setSzsfStatus("1");
                            AppConfig2.userInfo.setSzsfBidStatus("1");
                            AppConfig2.userInfo.setSzsfLevel(xidCodeLevel);
                            helper.toQrcodeAty(activity);
                            helper.openIdCallBackResultToApp(xidCode);
                        }

                        @Override
                        public void onXidUnfreezeFail(String resultMsg, String resultCode) {
                            outer.helper.handlerCommonResultError(resultCode, resultMsg);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return;
            }
        }
        // Fallback for all other codes: the server's message is shown if present, otherwise a
        // generic server-error text.
        if (!TextUtils.isEmpty(errorMsg)) {
            ToastUtils.showText(errorMsg);
        } else {
            ToastUtils.showText("服务器接口异常");
        }
    }
}
