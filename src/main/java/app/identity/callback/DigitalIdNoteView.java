package app.identity.callback;

import app.ui.mvp.MvpView;

import com.lorriren.xaid.module.receive.bean.BrideRaCurrencyWhiteListStatusEntity;
import com.lorriren.xaid.module.receive.bean.BrideRaEncyNoteEntity;

/**
 * 数字身份加密票据页面View回调
 */
public interface DigitalIdNoteView extends MvpView {
    /**
     * 显示票据白名单状态
     */
    void onWhiteListStatusLoaded(BrideRaCurrencyWhiteListStatusEntity entity);

    /**
     * 显示加密票据信息
     */
    void onEncyNoteLoaded(BrideRaEncyNoteEntity entity);

    /**
     * 显示加密票据操作结果
     */
    void onNoteActionResult(String code, String msg);

    /**
     * 显示票据提示消息
     */
    void showNoteMessage(String msg);

    /**
     * 刷新票据状态
     */
    void onNoteUpdate(String code, String msg);
}
