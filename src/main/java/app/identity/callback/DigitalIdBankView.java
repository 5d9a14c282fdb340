package app.identity.callback;

import app.ui.mvp.MvpView;

import com.lorriren.xaid.module.receive.bean.BrideRaBankListEntity;

/**
 * 数字身份银行卡页面View回调
 */
public interface DigitalIdBankView extends MvpView {
    /**
     * 显示银行卡列表
     */
    void onBankListLoaded(BrideRaBankListEntity entity);

    /**
     * 显示银行卡提示
     */
    void showBankMessage(String msg);

    /**
     * 显示安全密码状态查询失败
     */
    void onSecurityCodeStateFailed(String code, String msg);

    /**
     * 更新银行卡加载状态
     */
    void setBankLoading(boolean loading);

    /**
     * 显示银行卡错误信息。
     */
    void onBankError(String code, String msg);

    /**
     * 显示银行卡详情。
     */
    void onBankDetail(String code, String msg, String detail);

    /**
     * 显示提现失败。
     */
    void onWithdrawFailed(String code, String msg);
}
