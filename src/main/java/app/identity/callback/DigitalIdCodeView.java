package app.identity.callback;

import app.ui.mvp.MvpView;

/**
 * 数字身份验证码View回调
 */
public interface DigitalIdCodeView extends MvpView {
    /**
     * 显示验证码操作结果
     */
    void onCodeResult(String code, String msg);

    /**
     * 重置验证码操作状态
     */
    void resetCode();
}
