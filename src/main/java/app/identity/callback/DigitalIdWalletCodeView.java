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
     * 显示钱包验证码 JSON
     */
    void onWalletCodeJson(JSONObject json);

    /**
     * 显示钱包验证码提示消息
     */
    void showWalletCodeMessage(String msg);

    /**
     * 显示验证码操作结果
     */
    void onWalletCodeVerified(String code, String msg, String detail);

    /**
     * 更新钱包验证码倒计时状态
     */
    void onWalletCodeStatus(int time);

    /**
     * 显示钱包验证码错误信息
     */
    void onWalletCodeError(String code, String msg);

    /**
     * 显示钱包验证码提示
     */
    void onWalletCodeDetail(String code, String msg, String detail);

    /**
     * 刷新钱包验证码状态
     */
    void onWalletCodeUpdate(String code, String msg);

    /**
     * 显示钱包验证码 Toast
     */
    void showWalletCodeToast(String msg);

    /**
     * 显示验证码超时
     */
    void onWalletCodeTimeout(String msg);

    /**
     * 显示验证码提示
     */
    void onWalletCodeNotice(String code, String msg);

    /**
     * 显示验证码取消
     */
    void onWalletCodeCancel(String code, String msg);

    /**
     * 显示验证码重发结果
     */
    void onWalletCodeResent(String smsSendNo);

    /**
     * 刷新验证码页面状态
     */
    void onWalletCodeRefresh(String title, String message);
}
