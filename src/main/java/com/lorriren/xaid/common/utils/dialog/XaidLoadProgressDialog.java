/*
 * Builds its layout in code: a vertical, centred LinearLayout with a ProgressBar above the
 * message, inside a title-less dialog. Back dismisses it only when cancelable is true, and
 * touching outside never does.
 */
package com.lorriren.xaid.common.utils.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Modal "loading" dialog: a spinner above the message.
 */
public class XaidLoadProgressDialog extends Dialog {

    public XaidLoadProgressDialog(Context context, String message, boolean cancelable) {
        super(context);
        // Must come before setContentView; requesting a window feature after content is added
        // throws AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(cancelable);
        setCanceledOnTouchOutside(false);
        // 16dp in pixels, e.g. 48 px at density 3.0; the text gets half of that above it.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(pad, pad, pad, pad);
        layout.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText(message);
        text.setPadding(0, pad / 2, 0, 0);
        layout.addView(text);
        setContentView(layout);
    }
}
