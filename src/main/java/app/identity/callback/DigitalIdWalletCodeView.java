package app.identity.callback;

import app.ui.mvp.MvpView;

import com.lorriren.xaid.module.receive.bean.BrideRaWalletSendCodeEntity;

import org.json.JSONObject;

/**
 * 数字身份钱包验证码View回调
 */
public interface DigitalIdWalletCodeView extends MvpView {
    /**
     * 显示验证码发送结果
     */
    void onWalletCodeSent(BrideRaWalletSendCodeEntity bean);

    /**
     * 支付下单结果
     */
    void onPayRequestResult(JSONObject json);

    /**
     * 绑卡结果（bindStatus）
     */
    void onBindStatusResult(String bindStatus);

    /**
     * 充值结果
     */
    void onRechargeResult(String code, String msg, String detail);

    /**
     * 更新钱包验证码倒计时状态
     */
    void onWalletCodeStatus(int time);

    /**
     * 显示钱包验证码错误信息
     */
    void onWalletCodeError(String code, String msg);

    /**
     * 提现结果
     */
    void onWithdrawResult(String code, String msg, String detail);

    /**
     * 充值、提现或支付失败
     */
    void onWalletTradeFailed(String code, String msg);

    /**
     * 绑卡验证码已发送（umsMsgNo）
     */
    void onBindCardCodeSent(String umsMsgNo);

    /**
     * 绑卡签约完成（signNo）
     */
    void onCardSigned(String signNo);

    /**
     * 验证码重发失败
     */
    void onResendCodeFailed(String code, String msg);

    /**
     * 绑卡失败
     */
    void onBindCardFailed(String code, String msg);

    /**
     * 显示验证码重发结果
     */
    void onWalletCodeResent(String smsSendNo);

    /**
     * 绑卡签约失败
     */
    void onSignCardFailed(String code, String msg);
}
