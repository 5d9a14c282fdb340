package com.lorriren.xaid.module.receive.helper;

import android.app.Activity;
import android.text.TextUtils;

import app.api.endpoints.AppConfig2;
import app.logging.ToastUtils;
import app.identity.auth.SignVerifier;

/**
 * Like $10$1, but success opens the face step via toBASFaceAty, and failures go to
 * mBrideRaVerifyCallBack.
 */
public class BrideRaReceiveHelper$26$1 implements BrideRaReceiveHelper.BidStatusCallBack {
    public final BrideRaReceiveHelper$26 this$1;

    public BrideRaReceiveHelper$26$1(BrideRaReceiveHelper$26 outer) {
        this.this$1 = outer;
    }

    @Override
    public void onBidStatusSuccess() {
        String szsfBidStatus = AppConfig2.userInfo.getSzsfBidStatus();
        String szsfStatus = AppConfig2.userInfo.getSzsfStatus();
        // Dispatch on the digital identity's bind status and account status
        if ("1".equals(szsfBidStatus) && "1".equals(szsfStatus)) {
            this.this$1.this$0.toBASFaceAty(this.this$1.val$context);
        } else if ("0".equals(szsfBidStatus)) {
            // The failing branches dismiss the loading, show a toast, then report 8001, 8002 or
            // 8003.
            SignVerifier.getInstance().dismissLoading();
            ToastUtils.showText("数字身份注销或者不存在");
            if (this.this$1.this$0.mBrideRaVerifyCallBack != null) {
                this.this$1.this$0.mBrideRaVerifyCallBack.verifyOnCallBackFail("8001", "数字身份注销或者不存在");
            }
        } else if ("2".equals(szsfBidStatus) && "1".equals(szsfStatus)) {
            SignVerifier.getInstance().dismissLoading();
            ToastUtils.showText("数字身份已冻结，请解冻后重试");
            if (this.this$1.this$0.mBrideRaVerifyCallBack != null) {
                this.this$1.this$0.mBrideRaVerifyCallBack.verifyOnCallBackFail("8002", "数字身份已冻结，请解冻后重试");
            }
        } else if ("1".equals(szsfBidStatus) && "-1".equals(szsfStatus)) {
            // val$context must be an Activity here, or the cast throws ClassCastException.
            this.this$1.this$0.handlerXidUnbindStatus((Activity)this.this$1.val$context, this.this$1.val$entity);
        } else if ("1".equals(szsfBidStatus) && "0".equals(szsfStatus)) {
            this.this$1.this$0.quickQueryBrideRaGet(this.this$1.val$context, false, false, this.this$1.val$entity.getOpenId(), "");
        } else if ("2".equals(szsfBidStatus) && "0".equals(szsfStatus)) {
            SignVerifier.getInstance().dismissLoading();
            ToastUtils.showText("数字身份已冻结，请前往原设备进行解冻");
            if (this.this$1.this$0.mBrideRaVerifyCallBack != null) {
                this.this$1.this$0.mBrideRaVerifyCallBack.verifyOnCallBackFail("8003", "数字身份已冻结，请前往原设备进行解冻");
            }
        }

    }

    @Override
    public void onBidStatusFail(String msg, String code) {
        // Unlike the $10$1 and $11$1 variants, this one dismisses the loading before reporting the
        // failure.
        SignVerifier.getInstance().dismissLoading();
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.showText(msg);
        } else {
            ToastUtils.showText("服务器接口异常");
        }

        if (this.this$1.this$0.mBrideRaVerifyCallBack != null) {
            this.this$1.this$0.mBrideRaVerifyCallBack.verifyOnCallBackFail(code, msg);
        }

    }
}
