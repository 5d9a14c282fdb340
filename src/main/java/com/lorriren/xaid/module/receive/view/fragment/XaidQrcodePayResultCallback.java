/*
 * Handles the result of a pay-password flow for the QR-code fragment's pay switch. Every outcome
 * writes the stored enabled value into the fragment's isPaySwitchOn.
 */
package com.lorriren.xaid.module.receive.view.fragment;

import android.text.TextUtils;

import app.logging.ToastUtils;
import app.identity.auth.PayPasswordManager;

public class XaidQrcodePayResultCallback implements PayPasswordManager.ResultCallback {

    public final XaidQrcodeFragment fragment;
    public final boolean enabled;

    public XaidQrcodePayResultCallback(XaidQrcodeFragment fragment, boolean enabled) {
        this.fragment = fragment;
        this.enabled = enabled;
    }

    @Override
    public void onStepChanged(int newStep) {
        // Any step change opens the confirm dialog on the fragment's main activity, with a confirm
        // callback that reaches back through this object.
        PayPasswordManager.getInstance()
                .showConfirmDialog(
                        fragment.mainActivity,
                        new XaidQrcodePayConfirmCallback(this)
                );
    }

    @Override
    public void onFailure(String errorMsg, String errorCode) {
        fragment.isPaySwitchOn = enabled;
        // An empty or null message falls back to a generic server-error text.
        if (!TextUtils.isEmpty(errorMsg)) {
            ToastUtils.showText(errorMsg);
        } else {
            ToastUtils.showText("服务器接口异常");
        }
    }

    @Override
    public void onSuccess() {
        fragment.isPaySwitchOn = enabled;
    }
}
