/*
 * Verification callback: success carries no data; failure passes an order id and guid.
 */
package com.lorriren.xaid.common.callback;

public interface BrideRaVerifyCallBack {
    /**
     * 回调成功
     */
    void verifyOnCallBackSuccess();

    /**
     * 回调失败
     */
    void verifyOnCallBackFail(String orderId, String guid);
}
