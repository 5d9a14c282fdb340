package app.identity.callback;

import app.ui.mvp.MvpView;

import com.lorriren.xaid.module.receive.bean.BrideRaTrafficRecordListEntity;
import com.lorriren.xaid.module.receive.bean.BrideRaWalletStatusEntity;

/**
 * 数字身份流水记录View回调
 */
public interface DigitalIdTrafficView extends MvpView {
    /**
     * 显示流水记录列表
     */
    void onTrafficRecordsLoaded(BrideRaTrafficRecordListEntity entity);

    /**
     * 显示钱包状态
     */
    void onWalletStatusLoaded(BrideRaWalletStatusEntity entity);

    /**
     * 显示流水相关操作失败
     */
    void onTrafficActionFailed(String code, String msg);

    /**
     * 显示流水模块提示消息
     */
    void showTrafficMessage(String msg);

    /**
     * 清空流水记录列表显示。
     */
    void clearTrafficList();

    /**
     * 显示流水模块错误信息。
     */
    void onTrafficError(String code, String msg);

    /**
     * 刷新流水模块状态。
     */
    void onTrafficUpdate(String code, String msg);
}
