package app.ui.mvp;

import android.text.TextUtils;

import app.logging.ToastUtils;

/**
 * 基本必要接口
 */
public interface MvpView {

    /**
     * Screens pass (code, msg) or (msg, code): the one that is not a number is shown.
     */
    default void showErrorToast(String code, String msg) {
        String text = TextUtils.isEmpty(msg) || TextUtils.isDigitsOnly(msg) ? code : msg;
        if (TextUtils.isEmpty(text) || TextUtils.isDigitsOnly(text)) {
            text = "服务器接口异常";
        }
        ToastUtils.showText(text);
    }

}
