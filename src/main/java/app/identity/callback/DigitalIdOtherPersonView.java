package app.identity.callback;

import app.ui.mvp.MvpView;

import com.lorriren.xaid.module.receive.bean.BrideRaReceiveOtherPersonAddEntity;

import java.util.List;

/**
 * 数字身份他人信息View回调
 */
public interface DigitalIdOtherPersonView extends MvpView {
    /**
     * 显示他人列表
     */
    void onOtherPersonsLoaded(List<BrideRaReceiveOtherPersonAddEntity> items);

    /**
     * 显示他人信息错误信息
     */
    void onOtherPersonError(String code, String msg);

    /**
     * 显示他人信息操作结果
     */
    void onOtherPersonAdded(String code, String msg);

    /**
     * 清除他人列表状态
     */
    void clearOtherPersons();
}
