package com.ralvalor.aosp.library.ua;

import android.os.Bundle;

/**
 * 统一应用凭证请求回调
 */
public interface UaReqCallBack {

    /**
     * uapp请求回调 - 失败为null
     * 反参
     */
    String PARAMS_RET_APP_CREDENTIAL = "appCredential";
    /**
     * uapp请求回调 - 失败为null
     * 反参
     */
    String PARAMS_RET_USER_CREDENTIAL = "userCredential";
    /**
     * 虚拟专网连接状态
     * 反参
     */
    String PARAMS_RET_VPN_CONN_STATE = "vpnConnState";

    /**
     * uapp请求回调
     * 反参
     */
    String PARAMS_RET_TOKEN = "token";


    /**
     * 请求回调
     *
     * @param resultCode 返回结果
     * @param msg        返回消息
     * @param messageId  消息id
     * @param bundle     返回信息
     */
    void callBack(int resultCode, String msg, String messageId, Bundle bundle);
}
