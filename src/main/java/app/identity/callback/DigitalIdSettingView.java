package app.identity.callback;

import app.ui.mvp.MvpView;

/**
 * 数字身份设置View回调
 */
public interface DigitalIdSettingView extends MvpView {
    /**
     * 显示设置页操作反馈。
     */
    void onSettingResult(String code, String msg);

    /**
     * 设置设置页可用状态。
     */
    void setSettingEnabled(boolean enabled);
}
