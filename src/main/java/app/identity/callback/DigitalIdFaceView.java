package app.identity.callback;

import app.ui.mvp.MvpView;

/**
 * 数字身份人脸页面View回调
 */
public interface DigitalIdFaceView extends MvpView {
    /**
     * 显示人脸处理错误信息
     */
    void onFaceError(String code, String msg);

    /**
     * 显示人脸处理结果
     */
    void onFaceResult(String code, String msg);
}
