package app.identity.callback;

import app.ui.mvp.MvpView;

import com.lorriren.xaid.module.receive.bean.BrideRaBankListEntity;

/**
 * 数字身份银行卡列表页面View回调
 */
public interface DigitalIdBankListView extends MvpView {
    /**
     * 显示银行卡列表加载结果
     */
    void onBankListReceived(BrideRaBankListEntity entity);

    /**
     * 显示银行卡列表错误信息
     */
    void onBankListError(String code, String msg);
}
