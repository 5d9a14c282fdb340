/*
 * Third-party scan callback: each method carries the request code plus the result or an error.
 */
package com.lorriren.xaid.common.callback;

public interface BrideRaThirdAppScanCallBack {
    /**
     * 回调成功
     */
    void thirdAppScanOnCallBackSuccess(int requestCode, String result);

    /**
     * 回调失败
     */
    void thirdAppScanOnCallBackFail(int requestCode, String callBackCode, String callBackMessage);
}
