/*
 * Shows centered short toasts using an Application set beforehand through setApplication, and
 * before each show replaces the Toast's internal TN handler with a SafeHandler built around the
 * original. The static block looks up the private mTN and mHandler fields by reflection once; if
 * that fails they stay null, each hook attempt throws into its empty catch, and toasts are shown
 * unhooked.
 */
package app.logging;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import java.lang.reflect.Field;

public class ToastUtils {

    public static Application application;
    public static Handler mainHandler;
    public static Field toastTnField;
    public static Field toastHandlerField;

    static {
        try {
            toastTnField = Toast.class.getDeclaredField("mTN");
            toastTnField.setAccessible(true);
            toastHandlerField = toastTnField.getType().getDeclaredField("mHandler");
            toastHandlerField.setAccessible(true);
        } catch (Exception e) {
            //忽略
        }
        mainHandler = new Handler(Looper.getMainLooper());
    }

    // 通过反射替换 Toast 内部 TN 的 Handler
    public static void hookToastHandler(Toast toast) {
        try {
            Object mTN = toastTnField.get(toast);
            Handler origin = (Handler) toastHandlerField.get(mTN);
            toastHandlerField.set(mTN, new SafeHandler(origin));
        } catch (Exception e) {

        }
    }

    public static void setApplication(Application application) {
        if (ToastUtils.application != application) {
            ToastUtils.application = application;
            // Switching to a different Application clears every pending callback and message on
            // the main-thread handler; passing the same one changes nothing.
            mainHandler.removeCallbacksAndMessages(null);
        }
    }

    public static void showToast(Context context, CharSequence text, int duration) {
        Toast toast = Toast.makeText(context, text, duration);

        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
        hookToastHandler(toast);
        toast.show();
    }

    public static void show(CharSequence msg) {
        showText(msg);
    }

    public static void showText(final CharSequence msg) {
        // Uses the stored Application as context, so setApplication must have been called first.
        showToast(application, msg, Toast.LENGTH_SHORT);
    }

}
