/*
 * When the pay-password confirm dialog is cancelled, this writes the result callback's enabled
 * value into the fragment's isPaySwitchOn; confirming changes nothing.
 */
package com.lorriren.xaid.module.receive.view.fragment;

import app.identity.auth.PayPasswordManager;

public class XaidQrcodePayConfirmCallback implements PayPasswordManager.ConfirmCallback {

    public final XaidQrcodePayResultCallback outer;

    public XaidQrcodePayConfirmCallback(XaidQrcodePayResultCallback outer) {
        this.outer = outer;
    }

    @Override
    public void onConfirm() {
    }

    @Override
    public void onCancel() {
        outer.fragment.isPaySwitchOn = outer.enabled;
    }
}
