package com.lorriren.xaid.module.receive.helper;

import android.app.Activity;

import com.lorriren.xaid.module.receive.bean.BrideRaReceiveResultEntity;

import app.api.endpoints.AppConfig2;
import app.activity.ActivityStack;

/**
 * Receives the result of the unfreeze confirmed from the 1301 dialog in $40.
 */
public class BrideRaReceiveHelper$40$1_$1 implements BrideRaReceiveHelper.XidUnfreezeCallBack {
    public final BrideRaReceiveHelper$40$1_ this$2;

    public BrideRaReceiveHelper$40$1_$1(BrideRaReceiveHelper$40$1_ $outer) {
        this$2 = $outer;
    }

    @Override
    public void onXidUnfreezeSuccess(BrideRaReceiveResultEntity entity) {
        BrideRaReceiveHelper helper = this$2.this$1.this$0;
        String userName = this$2.this$1.val$userName;
        Activity activity = this$2.this$1.val$activity;
        // The face-callback flag is used once and reset here. startTime is stamped only when
        // verifyEnabled is false.
        if (helper.mIsBASFaceCallbackSuccess) {
            helper.mIsBASFaceCallbackSuccess = false;
            if (!AppConfig2.verifyEnabled) {
                AppConfig2.startTime = System.currentTimeMillis();
            }
        }
        String xidCode = entity.getOpenId();
        int xidCodeLevel = entity.getSzsfLevel();
        // A successful unfreeze always sets both statuses to "1", the pair that $39$1 sends to the
        // QR flow.
        AppConfig2.userInfo.setOpenId(xidCode);
        AppConfig2.userInfo.setSzsfStatus("1");
        AppConfig2.userInfo.setSzsfBidStatus("1");
        AppConfig2.userInfo.setSzsfLevel(xidCodeLevel);
        // A null or empty userName clears both names instead of masking. For example, "abc" is
        // stored with "**c" as the masked name.
        if (userName != null && userName.length() > 0) {
            // Masked name keeps only the last character visible
            String endUserName = "**" + userName.charAt(userName.length() - 1);
            AppConfig2.userInfo.setEnUserName(endUserName);
            AppConfig2.userInfo.setUserName(userName);
        } else {
            AppConfig2.userInfo.setUserName("");
            AppConfig2.userInfo.setEnUserName("");
        }
        // quickLogin finishes the matching activities instead of opening the QR screen. Both paths
        // report the openId to the app.
        if ("quickLogin".equals(BrideRaReceiveHelper.mFlag)) {
            ActivityStack.getInstance().finishMatchingActivities();
            helper.openIdCallBackResultToApp(xidCode);
        } else {
            helper.toQrcodeAty(activity);
            helper.openIdCallBackResultToApp(xidCode);
        }
    }

    @Override
    public void onXidUnfreezeFail(String resultMsg, String resultCode) {
        this$2.this$1.this$0.handlerCommonResultError(resultCode, resultMsg);
    }
}
