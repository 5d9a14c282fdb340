package com.ralvalor.aosp.library.ua;

public interface UaReqApi {

    /**
     * 初始化，设置结果回调
     *
     * @param callBack 结果回调
     */
    void init(UaReqCallBack callBack);

    /**
     * 请求统一应用凭证
     *
     * @param messageId messageId
     */
    void request(String messageId);


    /**
     * 注销时调用 取消账号登录监听、取消凭证获取监听
     * <p>
     * Activity#onDestroy 方法中调用
     */
    void onRelease();
}
