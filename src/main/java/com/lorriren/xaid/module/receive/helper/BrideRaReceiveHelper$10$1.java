package com.lorriren.xaid.module.receive.helper;

import android.text.TextUtils;

import app.api.endpoints.AppConfig2;
import app.logging.ToastUtils;
import app.identity.auth.SignVerifier;

/**
 * Runs once checkOpenIDStatus reports success. It reads both statuses from AppConfig2.userInfo at
 * call time rather than taking them as arguments.
 */
public class BrideRaReceiveHelper$10$1 implements BrideRaReceiveHelper.BidStatusCallBack {
    public final BrideRaReceiveHelper$10 this$1;

    public BrideRaReceiveHelper$10$1(BrideRaReceiveHelper$10 outer) {
        this.this$1 = outer;
    }

    @Override
    public void onBidStatusSuccess() {
        String szsfBidStatus = AppConfig2.userInfo.getSzsfBidStatus();
        String szsfStatus = AppConfig2.userInfo.getSzsfStatus();
        // Dispatch on the digital identity's bind status and account status
        if ("1".equals(szsfBidStatus) && "1".equals(szsfStatus)) {
            this.this$1.this$0.doThirdApplicationScanEvent(this.this$1.val$activity, AppConfig2.userInfo.getEncryptedStr(), false, true);
        } else if ("0".equals(szsfBidStatus)) {
            // Each failing branch dismisses the loading first, then shows a toast, then reports
            // 8001, 8002 or 8003 with 0 as the first argument.
            SignVerifier.getInstance().dismissLoading();
            ToastUtils.showText("数字身份注销或者不存在");
            if (this.this$1.this$0.mThirdApplicationScanCallBack != null) {
                this.this$1.this$0.mThirdApplicationScanCallBack.thirdAppScanOnCallBackFail(0, "8001", "数字身份注销或者不存在");
            }
        } else if ("2".equals(szsfBidStatus) && "1".equals(szsfStatus)) {
            SignVerifier.getInstance().dismissLoading();
            ToastUtils.showText("数字身份已冻结，请解冻后重试");
            if (this.this$1.this$0.mThirdApplicationScanCallBack != null) {
                this.this$1.this$0.mThirdApplicationScanCallBack.thirdAppScanOnCallBackFail(0, "8002", "数字身份已冻结，请解冻后重试");
            }
        } else if ("1".equals(szsfBidStatus) && "-1".equals(szsfStatus)) {
            // Neither this branch nor the next dismisses the loading. Both read val$entity, so it
            // must be non-null.
            this.this$1.this$0.handlerXidUnbindStatus(this.this$1.val$activity, this.this$1.val$entity);
        } else if ("1".equals(szsfBidStatus) && "0".equals(szsfStatus)) {
            this.this$1.this$0.quickQueryBrideRaGet(this.this$1.val$activity, false, false, this.this$1.val$entity.getOpenId(), "");
        } else if ("2".equals(szsfBidStatus) && "0".equals(szsfStatus)) {
            SignVerifier.getInstance().dismissLoading();
            ToastUtils.showText("数字身份已冻结，请前往原设备进行解冻");
            if (this.this$1.this$0.mThirdApplicationScanCallBack != null) {
                this.this$1.this$0.mThirdApplicationScanCallBack.thirdAppScanOnCallBackFail(0, "8003", "数字身份已冻结，请前往原设备进行解冻");
            }
        }

    }

    @Override
    public void onBidStatusFail(String msg, String code) {
        // The toast falls back to a fixed text when msg is empty. The callback still gets the raw
        // msg, which may be null or empty. Unlike $26$1, the loading is not dismissed here.
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.showText(msg);
        } else {
            ToastUtils.showText("服务器接口异常");
        }

        if (this.this$1.this$0.mThirdApplicationScanCallBack != null) {
            this.this$1.this$0.mThirdApplicationScanCallBack.thirdAppScanOnCallBackFail(0, code, msg);
        }

    }
}
