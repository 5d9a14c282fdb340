package app.identity.callback;

import app.ui.mvp.MvpView;

/**
 * 数字身份提交View回调
 */
public interface DigitalIdSubmitView extends MvpView {
    /**
     * 显示表单提交结果
     */
    void onSubmitResult(String code, String msg);

    /**
     * 处理表单提交
     */
    void submitForm();
}
