package app.identity.callback;

import app.ui.mvp.MvpView;

import com.lorriren.xaid.module.receive.bean.BrideRaCurrencyWhiteListStatusEntity;

/**
 * 数字身份币白名单页面View回调
 */
public interface DigitalIdWhiteListView extends MvpView {
    /**
     * 显示白名单状态
     */
    void onWhiteListStatus(BrideRaCurrencyWhiteListStatusEntity entity);

    /**
     * 显示白名单操作失败
     */
    void onWhiteListFailed(String code, String msg);

    /**
     * 刷新白名单状态
     */
    void refreshWhiteList();
}
