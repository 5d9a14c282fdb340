package com.lorriren.xaid.module.receive.helper;

import android.app.Activity;

import com.lorriren.xaid.module.receive.bean.BrideRaReceiveResultEntity;

import app.api.endpoints.AppConfig2;

/**
 * Receives the result of the unfreeze that $42$1 sends on error 1301.
 */
public class BrideRaReceiveHelper$42$1$1 implements BrideRaReceiveHelper.XidUnfreezeCallBack {
    public final BrideRaReceiveHelper$42$1 this$2;

    public BrideRaReceiveHelper$42$1$1(BrideRaReceiveHelper$42$1 $outer) {
        this$2 = $outer;
    }

    @Override
    public void onXidUnfreezeSuccess(BrideRaReceiveResultEntity entity) {
        // Unlike the $40 unfreeze path, this one does not touch the face-callback flag or the
        // names. It ignores mFlag and always opens the QR screen.
        BrideRaReceiveHelper helper = this$2.this$1.this$0;
        Activity activity = this$2.this$1.val$activity;
        String xidCode = entity.getOpenId();
        int xidCodeLevel = entity.getSzsfLevel();
        // A successful unfreeze sets both statuses to "1" together with the returned openId and
        // level.
        AppConfig2.userInfo.setOpenId(xidCode);
        AppConfig2.userInfo.setSzsfStatus("1");
        AppConfig2.userInfo.setSzsfBidStatus("1");
        AppConfig2.userInfo.setSzsfLevel(xidCodeLevel);
        helper.toQrcodeAty(activity);
        helper.openIdCallBackResultToApp(xidCode);
    }

    @Override
    public void onXidUnfreezeFail(String resultMsg, String resultCode) {
        this$2.this$1.this$0.handlerCommonResultError(resultCode, resultMsg);
    }
}
