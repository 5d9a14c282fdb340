package app.identity.callback;

import app.ui.mvp.MvpView;

import com.lorriren.xaid.module.receive.bean.BrideRaPayDeskCardListEntity;

import org.json.JSONObject;

/**
 * 数字身份支付台绑卡 View 回调
 */
public interface DigitalIdDeskCardView extends MvpView {
    /**
     * 显示绑卡列表
     */
    void showDigitalPayDeskCardsResult(BrideRaPayDeskCardListEntity entity);

    /**
     * 显示绑卡JSON响应
     */
    void onCardPaySuccess(JSONObject data);

    /**
     * 显示带JSON数据的响应
     */
    void onWalletPayResult(String title, String content, JSONObject json);

    /**
     * 显示绑卡失败
     */
    void onRequestFailed(String code, String detail);

    /**
     * 显示绑卡提示
     */
    void onCardPayFailed(String title, String content);

    /**
     * 显示绑卡刷新完成
     */
    void onDeskCardUpdate(String code, String msg);
}
