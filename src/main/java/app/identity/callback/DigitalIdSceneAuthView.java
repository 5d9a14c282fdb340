package app.identity.callback;

import app.ui.mvp.MvpView;

import com.lorriren.xaid.module.receive.bean.BrideRaSceneAuthEntity;

/**
 * 数字身份场景授权View回调
 */
public interface DigitalIdSceneAuthView extends MvpView {
    /**
     * 显示授权场景数据
     */
    void onSceneAuthLoaded(BrideRaSceneAuthEntity entity);

    /**
     * 显示授权失败信息
     */
    void onSceneAuthError(String code, String msg);
}
