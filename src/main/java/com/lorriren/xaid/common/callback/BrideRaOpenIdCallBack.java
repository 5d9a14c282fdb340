/*
 * Single-method callback that delivers an order id on success.
 */
package com.lorriren.xaid.common.callback;

public interface BrideRaOpenIdCallBack {
    /**
     * 回调成功
     */
    void openIdOnCallBackEvent(String orderId);
}
