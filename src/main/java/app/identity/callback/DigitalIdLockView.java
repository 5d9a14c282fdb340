package app.identity.callback;

import app.ui.mvp.MvpView;

/**
 * 数字身份锁页面View回调
 */
public interface DigitalIdLockView extends MvpView {
    /**
     * 显示锁状态变化
     */
    void onLockStatusChanged(String code, String message);

    /**
     * 刷新锁状态
     */
    void refreshLockState();
}
