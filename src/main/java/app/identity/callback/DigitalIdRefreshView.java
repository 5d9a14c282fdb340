package app.identity.callback;

import app.ui.mvp.MvpView;

/**
 * 数字身份刷新View回调
 */
public interface DigitalIdRefreshView extends MvpView {
    /**
     * 显示刷新结果
     */
    void onViewRefreshResult(String code, String msg);

    /**
     * 刷新当前View数据
     */
    void refreshView();
}
