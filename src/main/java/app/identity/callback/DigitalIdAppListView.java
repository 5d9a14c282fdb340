package app.identity.callback;

import app.ui.mvp.MvpView;

import com.lorriren.xaid.module.receive.bean.BrideRaAuthAppEntity;

import java.util.List;

/**
 * 数字身份应用列表View回调
 */
public interface DigitalIdAppListView extends MvpView {
    /**
     * 显示授权应用列表
     */
    void onAppListLoaded(List<BrideRaAuthAppEntity> items);

    /**
     * 显示授权应用列表错误信息
     */
    void onAppListError(String code, String msg);
}
