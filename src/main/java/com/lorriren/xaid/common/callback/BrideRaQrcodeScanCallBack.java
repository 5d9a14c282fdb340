/*
 * Scan callback: success delivers authentication result and context as two JSON objects; failure
 * delivers code and message.
 */
package com.lorriren.xaid.common.callback;

import org.json.JSONObject;

public interface BrideRaQrcodeScanCallBack {
    /**
     * 回调成功
     * data为认证结果数据
     * extra为认证时相关信息
     */
    void qrcodeScanOnCallBackSuccess(JSONObject data,JSONObject extra);

    /**
     * 回调失败
     */
    void qrcodeScanOnCallBackFail(String callBackCode, String callBackMessage);
}
