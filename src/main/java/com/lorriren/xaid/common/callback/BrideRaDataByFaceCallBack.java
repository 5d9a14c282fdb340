package com.lorriren.xaid.common.callback;

import org.json.JSONObject;

/**
 *  基于间对面的数字身份数据信息
 * */
public interface BrideRaDataByFaceCallBack {
    /**
     * 回调成功
     */
    void dataByFaceOnCallBackSuccess(JSONObject result);

    /**
     * 回调失败
     */
    void dataByFaceOnCallBackFail(String callBackCode,String callBackMessage);
}
