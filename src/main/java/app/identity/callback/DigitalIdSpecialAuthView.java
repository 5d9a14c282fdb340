package app.identity.callback;

import app.ui.mvp.MvpView;

import com.lorriren.xaid.module.receive.bean.BrideRaAuthAppItemEntity;
import com.lorriren.xaid.module.receive.bean.BrideRaSpecialAuthEntity;

/**
 * 数字身份特殊授权View回调
 */
public interface DigitalIdSpecialAuthView extends MvpView {
    /**
     * 显示授权应用详情
     */
    void onAuthAppItem(BrideRaAuthAppItemEntity entity);

    /**
     * 显示特殊授权结果
     */
    void onSpecialAuth(BrideRaSpecialAuthEntity entity);

    /**
     * 显示特殊授权更新失败
     */
    void onSpecialAuthUpdateFailed(String code, String msg);

    /**
     * 设置特殊授权加载状态
     */
    void setSpecialAuthLoading(boolean flag);

    /**
     * 显示授权失败信息
     */
    void onSpecialAuthError(String code, String msg);
}
