package com.lorriren.xaid.module.receive.helper;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

import dialog.AlertDialogs;
import app.logging.DeviceUtils;

/**
 * Confirm handler for the unfreeze dialog. It carries the bsn from the failed openId lookup.
 */
public class BrideRaReceiveHelper$40$1_ implements AlertDialogs.ConfirmCancelListener {
    public final BrideRaReceiveHelper$40 this$1;
    public final String val$bsn;

    public BrideRaReceiveHelper$40$1_(BrideRaReceiveHelper$40 $outer, String bsn) {
        this$1 = $outer;
        val$bsn = bsn;
    }

    @Override
    public void onConfirm() {
        BrideRaReceiveHelper helper = this$1.this$0;
        Activity activity = this$1.val$activity;
        try {
            JSONObject info = new JSONObject();
            info.put("bsn", val$bsn);
            // carrierTypeId is always 1 on this path. The device id and name identify the phone
            // asking for the unfreeze.
            info.put("carrierTypeId", 1);
            info.put("deviceId", DeviceUtils.getDeviceId(activity));
            info.put("deviceName", DeviceUtils.getDeviceName());
            // Both flags are true here, while $42$1 passes false then true. A JSONException only
            // prints the trace, so no request is sent and no callback fires.
            helper.xidUnfreeze(activity, true, true, info, null, new BrideRaReceiveHelper$40$1_$1(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCancel() {
    }
}
