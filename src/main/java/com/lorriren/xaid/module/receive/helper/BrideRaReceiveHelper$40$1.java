package com.lorriren.xaid.module.receive.helper;

import android.app.Activity;
import android.content.Intent;

import com.lorriren.xaid.module.receive.view.activity.BrideRaQuickShowQrcodeMsgCodeActivity;

import app.api.endpoints.AppConfig2;
import dialog.AlertDialogs;

/**
 * Confirm handler for the dialog shown on result code 1500 in $40. Cancel does nothing.
 */
public class BrideRaReceiveHelper$40$1 implements AlertDialogs.ConfirmCancelListener {
    public final BrideRaReceiveHelper$40 this$1;

    public BrideRaReceiveHelper$40$1(BrideRaReceiveHelper$40 $outer) {
        this$1 = $outer;
    }

    @Override
    public void onConfirm() {
        Activity activity = this$1.val$activity;
        // The stored openId is cleared before BrideRaQuickShowQrcodeMsgCodeActivity
        // starts.
        AppConfig2.userInfo.setOpenId("");
        Intent intent = new Intent(activity, BrideRaQuickShowQrcodeMsgCodeActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onCancel() {
    }
}
