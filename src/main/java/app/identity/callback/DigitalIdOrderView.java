package app.identity.callback;

import app.ui.mvp.MvpView;

import org.json.JSONObject;

/**
 * 数字身份场景View回调
 */
public interface DigitalIdOrderView extends MvpView {
    /**
     * 显示场景处理JSON响应。
     */
    void onSceneJsonResult(String code, String msg, JSONObject data);

    /**
     * 显示场景处理结果。
     */
    void onSceneResult(String code, String msg, String tip, String detail);

    /**
     * 显示签约状态查询结果。
     */
    void onSignStatusResult(String signStatus, String signMessage, String cardId, String signNo);

    /**
     * 显示支付下单失败。
     */
    void onPayOrderFailed(String code, String msg);

    /**
     * 显示场景检查结果。
     */
    void onSceneCheck(String code, String msg, String detail);

    /**
     * 显示场景取消结果。
     */
    void onSceneCancel(String code, String msg);

    /**
     * 结束场景处理提示。
     */
    void dismissScene();

    /**
     * 刷新场景处理状态。
     */
    void onSceneUpdate(String code, String msg);
}
