package app.identity.callback;

import app.ui.mvp.MvpView;

import com.lorriren.xaid.module.receive.bean.BrideRaAuthStatusEntity;
import com.lorriren.xaid.module.receive.bean.BrideRaPayDeskCardListEntity;
import com.lorriren.xaid.module.receive.bean.BrideRaPayQrcodeOrderResultEntity;
import com.lorriren.xaid.module.receive.bean.BrideRaReceiveQrcodeEntity;
import com.lorriren.xaid.module.receive.bean.BrideRaReceiveResultEntity;
import com.lorriren.xaid.module.receive.bean.BrideRaSceneAuthEntity;
import com.lorriren.xaid.module.receive.bean.BrideRaTrafficRecordListEntity;

import java.util.List;

import org.json.JSONObject;

/**
 * 数字身份主页面View回调
 */
public interface DigitalIdMainView extends MvpView {
    /**
     * 显示收款码结果。
     */
    void onQrcodeSuccess(BrideRaReceiveQrcodeEntity entity);

    /**
     * 显示二维码支付订单结果。
     */
    void onPayQrcodeOrderSuccess(BrideRaPayQrcodeOrderResultEntity entity);

    /**
     * 显示主页面JSON响应。
     */
    void onBankCardPaySuccess(JSONObject data);

    /**
     * 显示主页面Toast消息。
     */
    void onPayOpenCondition(String msg);

    /**
     * 关闭主页面提示弹窗。
     */
    void onPayNotOpen();

    /**
     * 清空主页面状态。
     */
    void onBalanceNotEnough();

    /**
     * 显示支付柜台卡列表查询失败。
     */
    void onPayDeskCardListFailed(String code, String msg);

    /**
     * 显示支付开通条件查询失败。
     */
    void onPayOpenConditionFailed(String code, String tip);

    /**
     * 重置主页面。
     */
    void onSetDefaultPayCardSuccess();

    /**
     * 显示收款码请求失败。
     */
    void onQrcodeFailed(String msg, String code);

    /**
     * 结束主页面处理提示。
     */
    void onUpdatePaySwitchSuccess();

    /**
     * 显示身份更新失败。
     */
    void onUpdateIdentityFailed(String msg, String code);

    /**
     * 显示收款结果。
     */
    void onUpdateIdentitySuccess(BrideRaReceiveResultEntity bean);

    /**
     * 显示主页面接受结果。
     */
    void onSetDefaultPayCardFailed(String code, String msg);

    /**
     * 刷新主页面。
     */
    void onVerifyCodeSuccess();

    /**
     * 显示主页面流水记录。
     */
    void onTrafficOrderListSuccess(BrideRaTrafficRecordListEntity bean);

    /**
     * 显示支付开关更新失败。
     */
    void onUpdatePaySwitchFailed(String code, String msg);

    /**
     * 显示主页面超时。
     */
    void onTrafficNotOpen();

    /**
     * 显示主页面警告信息。
     */
    void onTrafficOrderListFailed(String code, String msg);

    /**
     * 显示支付柜台卡列表。
     */
    void onPayDeskCardListSuccess(BrideRaPayDeskCardListEntity bean, boolean notify);

    /**
     * 显示认证状态列表。
     */
    void onAuthStatusSuccess(List<BrideRaAuthStatusEntity> list);

    /**
     * 显示主页面消息。
     */
    void onBankCardPayFailed(String code, String msg);

    /**
     * 显示主页面进度状态。
     */
    void onPayOrderQueryFailed(String code, String msg);

    /**
     * 显示场景授权结果。
     */
    void onSceneAuthShow(BrideRaSceneAuthEntity.SceneAuthBean bean);

    /**
     * 显示认证状态查询失败。
     */
    void onAuthStatusFailed(String code, String msg);

    /**
     * 显示二维码订单重试结果。
     */
    void onPayOrderNeedPay(String code, String msg, BrideRaPayQrcodeOrderResultEntity bean);

    /**
     * 显示二维码订单取消结果。
     */
    void onPayOrderNeedAuth(String code, String msg, BrideRaPayQrcodeOrderResultEntity bean);

    /**
     * 显示二维码订单刷新结果。
     */
    void onPayOrderResult(String code, String msg, BrideRaPayQrcodeOrderResultEntity bean);

    /**
     * 显示场景授权请求失败。
     */
    void onSceneAuthFailed(String code, String msg);

    /**
     * 显示二维码支付下单失败。
     */
    void onPayQrcodeOrderFailed(String code, String msg);

    /**
     * 显示主页面JSON结果。
     */
    void onDecpPayResult(String code, String msg, JSONObject json);

    /**
     * 显示主页面状态变化。
     */
    void onDecpPayFailed(String code, String msg);

    /**
     * 显示场景授权确认结果。
     */
    void onSceneAuthPrompt(BrideRaSceneAuthEntity.SceneAuthBean bean);
}
