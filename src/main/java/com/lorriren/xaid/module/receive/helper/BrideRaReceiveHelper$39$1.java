package com.lorriren.xaid.module.receive.helper;

import android.app.Activity;
import android.content.Context;

import com.lorriren.xaid.module.receive.bean.BrideRaReceiveUserInfoEntity;

import app.api.endpoints.AppConfig2;
import app.logging.ToastUtils;
import app.identity.auth.SignVerifier;

/**
 * Handles the openId status check started by $39. It routes on the pair (SzsfBidStatus,
 * SzsfStatus) read back from AppConfig2.userInfo.
 */
public class BrideRaReceiveHelper$39$1 implements BrideRaReceiveHelper.BidStatusCallBack {
    public final BrideRaReceiveHelper$39 this$1;

    public BrideRaReceiveHelper$39$1(BrideRaReceiveHelper$39 $outer) {
        this$1 = $outer;
    }

    @Override
    public void onBidStatusSuccess() {
        BrideRaReceiveHelper helper = this$1.this$0;
        Context context = this$1.val$context;
        BrideRaReceiveUserInfoEntity entity = this$1.val$entity;
        String bidStatus = AppConfig2.userInfo.getSzsfBidStatus();
        String szsfStatus = AppConfig2.userInfo.getSzsfStatus();
        // Only the pair "1"/"1" goes on to QR data. Any pair not listed below, such as "2" with
        // "-1", matches no branch and reports nothing.
        if ("1".equals(bidStatus) && "1".equals(szsfStatus)) {
            helper.doQrCodeDataEvent(context);
        } else if ("0".equals(bidStatus)) {
            SignVerifier.getInstance().dismissLoading();
            ToastUtils.showText("数字身份注销或者不存在");
            if (helper.mBrideRaQrcodeCallBack != null) {
                helper.mBrideRaQrcodeCallBack.qrcodeOnCallBackFail("8001", "数字身份注销或者不存在");
            }
        } else if ("2".equals(bidStatus) && "1".equals(szsfStatus)) {
            SignVerifier.getInstance().dismissLoading();
            ToastUtils.showText("数字身份已冻结，请解冻后重试");
            if (helper.mBrideRaQrcodeCallBack != null) {
                helper.mBrideRaQrcodeCallBack.qrcodeOnCallBackFail("8002", "数字身份已冻结，请解冻后重试");
            }
        } else if ("1".equals(bidStatus) && "-1".equals(szsfStatus)) {
            // The cast requires context to be an Activity on this branch.
            helper.handlerXidUnbindStatus((Activity) context, entity);
        } else if ("1".equals(bidStatus) && "0".equals(szsfStatus)) {
            helper.quickQueryBrideRaGet(context, false, false, entity.getOpenId(), "");
        } else if ("2".equals(bidStatus) && "0".equals(szsfStatus)) {
            SignVerifier.getInstance().dismissLoading();
            ToastUtils.showText("数字身份已冻结，请前往原设备进行解冻");
            if (helper.mBrideRaQrcodeCallBack != null) {
                helper.mBrideRaQrcodeCallBack.qrcodeOnCallBackFail("8003", "数字身份已冻结，请前往原设备进行解冻");
            }
        }
    }

    /**
     * The arguments arrive as (message, code) and are forwarded as (code, message).
     */
    @Override
    public void onBidStatusFail(String resultMsg, String resultCode) {
        BrideRaReceiveHelper helper = this$1.this$0;
        if (helper.mBrideRaQrcodeCallBack != null) {
            helper.mBrideRaQrcodeCallBack.qrcodeOnCallBackFail(resultCode, resultMsg);
        }
    }
}
