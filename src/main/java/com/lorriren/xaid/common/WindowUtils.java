package com.lorriren.xaid.common;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Dims or restores an activity's window behind a popup.
 */
public class WindowUtils {

    public static void setBackgroundAlpha(Activity activity, float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }
}
