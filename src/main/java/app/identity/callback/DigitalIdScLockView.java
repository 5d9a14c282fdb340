package app.identity.callback;

import app.ui.mvp.MvpView;

import com.lorriren.xaid.module.receive.bean.BrideRaScLockStatusEntity;

/**
 * 数字身份SC锁 View回调
 */
public interface DigitalIdScLockView extends MvpView {
    /**
     * 显示SC锁状态
     */
    void onScLockStatus(BrideRaScLockStatusEntity entity);

    /**
     * 显示SC锁操作结果
     */
    void onScLockResult(String code, String msg);
}
