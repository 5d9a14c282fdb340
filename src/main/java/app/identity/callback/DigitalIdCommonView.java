package app.identity.callback;

import app.ui.mvp.MvpView;

/**
 * 数字身份通用View回调
 */
public interface DigitalIdCommonView extends MvpView {
    /**
     * 显示应用信息查询结果
     */
    void onAppInfoResult(String appName, String appId, String appIcon);

    /**
     * 显示条款查询失败
     */
    void onTermsFailed(String code, String tip);

    /**
     * 显示授权成功结果
     */
    void onAuthResult();

    /**
     * 显示全选状态查询失败
     */
    void onCheckAllStateFailed(String code, String content);

    /**
     * 显示授权失败
     */
    void onAuthFailed(String code, String msg);

    /**
     * 显示全选状态查询结果
     */
    void onCheckAllStateResult(String isCheckAll);

    /**
     * 显示条款查询结果
     */
    void onTermsResult(String termsInfo, String termsSourceInfo);

    /**
     * 显示带附加参数的授权成功结果
     */
    void onAuthWithExtraResult();

    /**
     * 显示应用信息查询失败
     */
    void onAppInfoFailed(String code, String msg);

    /**
     * 显示带附加参数的授权失败
     */
    void onAuthWithExtraFailed(String code, String msg);
}
