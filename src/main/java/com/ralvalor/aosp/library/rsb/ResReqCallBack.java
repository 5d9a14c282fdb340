package com.ralvalor.aosp.library.rsb;

/**
 * 资源请求回调
 */
public interface ResReqCallBack {

    /**
     * 资源请求回调
     *
     * @param resultCode     结果代码
     * @param msg            结果信息
     * @param resourceAdress 资源地址
     */
    void callBack(int resultCode, String msg, String resourceAdress);
}
