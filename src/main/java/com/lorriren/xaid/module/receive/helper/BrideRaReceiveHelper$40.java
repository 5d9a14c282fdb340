package com.lorriren.xaid.module.receive.helper;

import android.app.Activity;

import app.api.endpoints.AppConfig2;
import app.activity.ActivityStack;
import dialog.AlertDialogs;
import app.identity.auth.SignVerifier;

/**
 * Handles the openId lookup. Success stores the identity; failure branches on the result code.
 */
public class BrideRaReceiveHelper$40 implements BrideRaReceiveHelper.BasicGetOpenIdCallBack {
    public final BrideRaReceiveHelper this$0;
    public final String val$userName;
    public final Activity val$activity;

    public BrideRaReceiveHelper$40(BrideRaReceiveHelper helper, String userName, Activity activity) {
        this$0 = helper;
        val$userName = userName;
        val$activity = activity;
    }

    @Override
    public void onGetOpenIdSuccess(String openid, int szsfLevel, String bidStatus) {
        BrideRaReceiveHelper helper = this$0;
        String userName = val$userName;
        Activity activity = val$activity;
        // The face-callback flag is used once and reset. startTime is stamped only when
        // verifyEnabled is false.
        if (helper.mIsBASFaceCallbackSuccess) {
            helper.mIsBASFaceCallbackSuccess = false;
            if (!AppConfig2.verifyEnabled) {
                AppConfig2.startTime = System.currentTimeMillis();
            }
        }
        if (userName != null && userName.length() > 0) {
            // Masked name keeps only the last character visible
            String endUserName = "**" + userName.charAt(userName.length() - 1);
            AppConfig2.userInfo.setEnUserName(endUserName);
            AppConfig2.userInfo.setUserName(userName);
        } else {
            AppConfig2.userInfo.setUserName("");
            AppConfig2.userInfo.setEnUserName("");
        }
        // The bid status comes from the server, but SzsfStatus is always set to "1" on success.
        AppConfig2.userInfo.setOpenId(openid);
        AppConfig2.userInfo.setSzsfBidStatus(bidStatus);
        AppConfig2.userInfo.setSzsfStatus("1");
        AppConfig2.userInfo.setSzsfLevel(szsfLevel);
        // quickLogin finishes the matching activities instead of opening the QR screen. Both paths
        // report the openId.
        if ("quickLogin".equals(BrideRaReceiveHelper.mFlag)) {
            ActivityStack.getInstance().finishMatchingActivities();
            helper.openIdCallBackResultToApp(openid);
        } else {
            helper.toQrcodeAty(activity);
            helper.openIdCallBackResultToApp(openid);
        }
    }

    @Override
    public void onGetOpenIdFail(String resultMsg, String resultCode, String bsn, String ctid) {
        BrideRaReceiveHelper helper = this$0;
        String userName = val$userName;
        Activity activity = val$activity;
        // 1500 offers to apply for an identity, 1301 offers an unfreeze using bsn, and 1025 opens
        // the message-code screen. Any other code goes to the common error handler.
        if ("1500".equals(resultCode)) {
            AlertDialogs.showConfirmDialog(activity, "是否申领数字身份", true, new BrideRaReceiveHelper$40$1(this));
        } else if ("1301".equals(resultCode)) {
            // This is the only failure branch here that dismisses loading before showing its
            // dialog.
            SignVerifier.getInstance().dismissLoading();
            AlertDialogs.createPopupDialog(activity, "当前身份已冻结！是否解冻？", true, "解冻", "不解冻", true, new BrideRaReceiveHelper$40$1_(this, bsn));
        } else if ("1025".equals(resultCode)) {
            // The face-callback flag is passed on without being reset. Only the success paths
            // clear it.
            helper.jumpReceiveMsgCodeAty(activity, userName, bsn, ctid, helper.mIsBASFaceCallbackSuccess);
        } else {
            helper.handlerCommonResultError(resultCode, resultMsg);
        }
    }
}
