/*
 * Requests openIds for a caller-supplied bid list after a successful quick apply. The CTID control
 * turns the apply's ctid and randomNum into ID card data. On code 0, a signed request goes to
 * api/basic/quick/openid/v1 with the bsn, randomNum, device details, that data and bidList, while
 * the face image travels in a second object. QuickOpenIdListObjectCallBack receives the answer. A
 * non-zero code dismisses the loading view and shows the control's message or a fixed text.
 */
package com.lorriren.xaid.module.receive.helper;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import cn.anicert.verification.lib_identify.identification.CtidAuthService;
import cn.anicert.verification.lib_identify.identification.IctidAuthService;
import cn.anicert.verification.lib_identify.third.Result;

import com.lorriren.xaid.common.XaidApplication;
import com.lorriren.xaid.module.receive.bean.BrideRaReceiveBasicUniteApplyEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.api.endpoints.PathConfig;
import app.logging.DeviceUtils;
import app.logging.ToastUtils;
import app.identity.auth.SignVerifier;

/**
 * 快速认证请求申请的回调
 */
public class QuickOpenIdListApplyCallBack implements BrideRaReceiveHelper.BasicUniteApplyCallBack {

    public final BrideRaReceiveHelper helper;
    public final Context context;
    /**
     * Put into the body as given, with no check of its entries here, so an empty array is sent as
     * an empty bidList.
     */
    public final JSONArray bidList;
    public final String userFaceImg;
    /**
     * Forwarded as the third argument of requestSignAndDismiss.
     */
    public final boolean dismissOnFinish;
    public final BrideRaReceiveHelper.BasicGetOpenIdCallBack callback;
    /**
     * Not sent in the request; passed unchanged, with szsfBidStatus, to the success callback.
     */
    public final int szsfLevel;
    public final String szsfBidStatus;

    public QuickOpenIdListApplyCallBack(BrideRaReceiveHelper helper, Context context, JSONArray bidList, String userFaceImg, boolean dismissOnFinish, BrideRaReceiveHelper.BasicGetOpenIdCallBack callback, int szsfLevel, String szsfBidStatus) {
        this.helper = helper;
        this.context = context;
        this.bidList = bidList;
        this.userFaceImg = userFaceImg;
        this.dismissOnFinish = dismissOnFinish;
        this.callback = callback;
        this.szsfLevel = szsfLevel;
        this.szsfBidStatus = szsfBidStatus;
    }

    @Override
    public void onBasicUniteApplySuccess(BrideRaReceiveBasicUniteApplyEntity applyEntity) {
        String bsn = applyEntity.getBsn();
        String randomNum = applyEntity.getRandomNum();
        String ctid = applyEntity.getCtid();

        String anicertAppId = XaidApplication.ctidAppId;
        String cidOrgId = XaidApplication.ctidOrgId;

        //准备控件数据
        IctidAuthService.IdCardData iData = new IctidAuthService.IdCardData(ctid, cidOrgId, anicertAppId);
        // context must be an Activity, or this cast throws.
        CtidAuthService service = new CtidAuthService(((Activity) context));
        Result result = service.getEnrollmentIDCardData(randomNum, iData);
        //返回码为0说明普通认证获取成功；其他都为失败
        int code = result.code;
        String ctidMsg = result.msg;
        // value is cast to String, so the control must return a String or null here.
        String idCardData = (String) result.value;
        if (code == 0) {
            //调用申请信件
            JSONObject jsonObject = new JSONObject();
            JSONObject jsonObjects = new JSONObject();
            try {
                jsonObject.put("bsn", bsn);
                jsonObject.put("randomNum", randomNum);
                jsonObject.put("deviceId", DeviceUtils.getDeviceId(context));
                jsonObject.put("deviceName", DeviceUtils.getDeviceName());
                jsonObject.put("carrierTypeId", 1);
                jsonObject.put("idcardAuthData", idCardData);

                jsonObjects.put("userFaceImg", userFaceImg);
                jsonObject.put("bidList",bidList);

                //调用申请信件
                SignVerifier.getInstance().requestSignAndDismiss(context, false, dismissOnFinish, PathConfig.tempPath + "api/basic/quick/openid/v1", jsonObject, jsonObjects, new QuickOpenIdListObjectCallBack(this, bsn, ctid));
            } catch (JSONException e) {
                // A JSONException is only printed, so neither a request nor a callback follows.
                e.printStackTrace();
            }
        } else {
            // Dismissed here because no request will follow on this path.
            SignVerifier.getInstance().dismissLoading();
            if (TextUtils.isEmpty(ctidMsg)) {
                ToastUtils.showText("认证控件接口异常");
            } else {
                ToastUtils.showText(ctidMsg);
            }
        }
    }

    @Override
    public void onBasicUniteApplyFail(String msg, String code) {
        // Arguments go on as code then msg, the reverse of the order they arrive in.
        helper.handlerCommonResultError(code,msg);
    }
}
