package app.identity.callback;

import app.ui.mvp.MvpView;

import com.lorriren.xaid.module.receive.bean.BrideRaBankCardEntity;
import com.lorriren.xaid.module.receive.bean.BrideRaIdCardMsgEntity;
import com.lorriren.xaid.module.receive.bean.BrideRaUserEntity;
import com.lorriren.xaid.module.receive.bean.BrideRaWalletSendCodeEntity;

/**
 * 数字身份用户信息View
 */
public interface DigitalIdUserView extends MvpView {
    /**
     * 显示身份证信息
     */
    void onIdCardMessage(BrideRaIdCardMsgEntity entity);

    /**
     * 显示用户数据
     */
    void onUserLoaded(BrideRaUserEntity entity);

    /**
     * 显示验证码发送结果
     */
    void onUserCodeSent(BrideRaWalletSendCodeEntity entity);

    /**
     * 显示银行卡添加结果
     */
    void onCardTypeQueried(String code, String msg, BrideRaBankCardEntity entity);

    /**
     * 显示状态
     */
    void onUserBankCardAdded(int status, String code, String msg);

    /**
     * 显示更新后的用户信息
     */
    void onUserUpdated(BrideRaUserEntity entity);

    /**
     * 显示用户验证码验证结果
     */
    void onUserCodeVerified(BrideRaWalletSendCodeEntity entity);

    /**
     * 处理用户操作结果
     */
    void onUserStatusCode(String code, String msg);

    /**
     * 显示错误信息
     */
    void onUserError(String code, String msg);

    /**
     * 显示提示消息
     */
    void onUserNotice(String code, String msg);

    /**
     * 清除用户页面状态
     */
    void onOpenSuccess();

    /**
     * 刷新用户数据。
     */
    void onUserRefresh(String code, String msg);
}
