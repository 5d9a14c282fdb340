package app.identity.callback;

import app.ui.mvp.MvpView;

import com.lorriren.xaid.module.receive.bean.BrideRaBankCardEntity;

/**
 * 数字身份银行卡详情页面View回调
 */
public interface DigitalIdCardView extends MvpView {
    /**
     * 显示银行卡详情
     */
    void onBankCardLoaded(BrideRaBankCardEntity entity);

    /**
     * 显示银行卡保存结果
     */
    void onBankCardSaved(String code, String msg, BrideRaBankCardEntity entity);

    /**
     * 显示银行卡错误信息
     */
    void onBankCardFailure(String code, String msg);

    /**
     * 显示银行卡提示信息
     */
    void onBankCardNotice(String code, String msg);
}
