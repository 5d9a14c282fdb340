package app.identity.callback;

import app.ui.mvp.MvpView;

/**
 * 数字身份通用View回调
 */
public interface DigitalIdCommonView extends MvpView {
    /**
     * 显示通用提示弹窗
     */
    void showCommonDialog(String title, String content, String pno);

    /**
     * 显示通用成功结果
     */
    void onCommonSuccess(String code, String tip);

    /**
     * 关闭通用加载状态
     */
    void dismissCommonLoading();

    /**
     * 显示通用失败结果
     */
    void onCommonFailure(String code, String content);

    /**
     * 显示通用提示内容
     */
    void onCommonInfo(String title, String content);

    /**
     * 显示通用文本提示
     */
    void showCommonMessage(String msg);

    /**
     * 显示通用检查结果
     */
    void onCommonCheck(String code, String msg);

    /**
     * 清空通用页面状态
     */
    void clearCommonState();

    /**
     * 显示通用操作结果
     */
    void onCommonResult(String code, String msg);

    /**
     * 显示通用刷新结果
     */
    void onCommonUpdate(String code, String msg);
}
