/*
 * QR code callback: success gives the code's ticket name, failure an error code and message.
 */
package com.lorriren.xaid.common.callback;

public interface BrideRaQrcodeCallBack {
    /**
     * 回调成功
     * @param ticketName 二维码的唯一标志
     */
    void qrcodeOnCallBackSuccess(String ticketName);

    /**
     * 回调失败
     */
    void qrcodeOnCallBackFail(String callBackCode, String callBackMessage);
}
