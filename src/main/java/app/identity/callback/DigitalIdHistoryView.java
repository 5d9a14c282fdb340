package app.identity.callback;

import app.ui.mvp.MvpView;

import com.lorriren.xaid.module.receive.bean.BrideRaHistoryEntity;

/**
 * 数字身份历史记录页面View回调
 */
public interface DigitalIdHistoryView extends MvpView {
    /**
     * 显示历史记录
     */
    void onHistoryLoaded(BrideRaHistoryEntity entity);

    /**
     * 显示历史记录错误信息
     */
    void onHistoryError(String code, String msg);
}
