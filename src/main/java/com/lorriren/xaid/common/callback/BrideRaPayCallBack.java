/*
 * Payment result callback: success passes order id and guid, failure code and message.
 */
package com.lorriren.xaid.common.callback;

public interface BrideRaPayCallBack {
    /**
     * 回调成功
     */
    void payOnCallBackSuccess(String orderId, String guid);

    /**
     * 回调失败
     */
    void payOnCallBackFail(String callBackCode, String callBackMessage);
}
