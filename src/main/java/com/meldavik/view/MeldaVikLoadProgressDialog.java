package com.meldavik.view;

import android.content.Context;

import com.lorriren.xaid.common.utils.dialog.XaidLoadProgressDialog;

/** A spinner with a message, shown while the SDK waits for the server. */
public class MeldaVikLoadProgressDialog extends XaidLoadProgressDialog {

    public MeldaVikLoadProgressDialog(Context context, String message, boolean cancelable) {
        super(context, message, cancelable);
        setCanceledOnTouchOutside(cancelable);
    }
}
