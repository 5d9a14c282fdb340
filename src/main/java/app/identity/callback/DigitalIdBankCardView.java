package app.identity.callback;

import app.ui.mvp.MvpView;

import com.lorriren.xaid.module.receive.bean.BrideRaBankListEntity;

/**
 * 数字身份银行卡View回调
 */
public interface DigitalIdBankCardView extends MvpView {
    /**
     * 显示银行卡加载结果
     */
    void onBankCardsLoaded(BrideRaBankListEntity entity);

    /**
     * 显示银行卡提示消息
     */
    void showBankCardMessage(String msg);

    /**
     * 显示安全密码状态查询失败
     */
    void onSecurityCodeStateFailed(String code, String msg);

    /**
     * 显示银行卡详情
     */
    void onBankCardDetail(String code, String msg, String detail1);

    /**
     * 设置银行卡加载状态
     */
    void onSecurityCodeChecked(boolean flag);

    /**
     * 显示银行卡错误信息
     */
    void onBankCardError(String code, String msg);

    /**
     * 显示充值失败
     */
    void onRechargeFailed(String code, String msg);
}
