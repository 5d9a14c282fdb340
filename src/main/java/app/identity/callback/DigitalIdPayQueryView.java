package app.identity.callback;

import app.ui.mvp.MvpView;

import com.lorriren.xaid.module.receive.bean.BrideRaPayManageQueryEntity;

/**
 * 数字身份支付查询View回调
 */
public interface DigitalIdPayQueryView extends MvpView {
    /**
     * 显示支付管理查询结果
     */
    void onPayManageQuery(BrideRaPayManageQueryEntity entity);

    /**
     * 显示支付管理操作错误信息
     */
    void onPayManageError(String code, String msg);
}
