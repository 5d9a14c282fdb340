/*
 * Turns a successful quick apply into a signed request to api/basic/quick/get. The apply's ctid
 * and randomNum go through the CTID authentication control to get ID card data. On code 0, the
 * request body holds that data, the apply's bsn and randomNum, the stored openId and the device
 * details, while the face image goes in a separate object. QuickGetApplyObjectCallBack receives
 * the answer. A non-zero code only shows a toast, and an apply failure goes to the helper's common
 * error handling.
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

import org.json.JSONException;
import org.json.JSONObject;

import app.api.endpoints.PathConfig;
import app.logging.DeviceUtils;
import app.logging.ToastUtils;
import app.identity.auth.SignVerifier;

/**
 * 快速认证请求申请的回调
 */
public class QuickGetApplyCallBack implements BrideRaReceiveHelper.BasicUniteApplyCallBack {

    public final BrideRaReceiveHelper helper;
    public final Context context;
    public final String openId;
    public final String userFaceImg;

    public QuickGetApplyCallBack(BrideRaReceiveHelper helper, Context context, String openId, String userFaceImg) {
        this.helper = helper;
        this.context = context;
        this.openId = openId;
        this.userFaceImg = userFaceImg;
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
        // The context must be an Activity; any other Context makes this cast throw a
        // ClassCastException.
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
                jsonObject.put("openId", openId);
                jsonObject.put("deviceId", DeviceUtils.getDeviceId(context));
                jsonObject.put("deviceName", DeviceUtils.getDeviceName());
                jsonObject.put("carrierTypeId", 1);
                jsonObject.put("idcardAuthData", idCardData);
                jsonObjects.put("userFaceImg", userFaceImg);
                //调用申请信件
                SignVerifier.getInstance().requestSignAndDismiss(context, false, true, PathConfig.tempPath + "api/basic/quick/get", jsonObject, jsonObjects, new QuickGetApplyObjectCallBack(this, ctid, idCardData, bsn));
            } catch (JSONException e) {
                // A JSONException is only printed, so no request is sent and no callback runs.
                e.printStackTrace();
            }
        } else {
            // An empty message from the control falls back to a fixed text.
            if (TextUtils.isEmpty(ctidMsg)) {
                ToastUtils.showText("认证控件接口异常");
            } else {
                ToastUtils.showText(ctidMsg);
            }
        }
    }

    @Override
    public void onBasicUniteApplyFail(String msg, String code) {
        // Arguments are passed as code then msg, the reverse of the order they arrive in.
        helper.handlerCommonResultError(code, msg);
    }

}
