package com.lorriren.xaid.common.callback;

import com.lorriren.xaid.module.receive.bean.BrideRaGetAuthEntity;

/**
 *  基于授权的数字身份数据信息
 * */
public interface BrideRaDataByAuthCallBack {
    /**
     * 回调成功
     */
    void dataByAuthOnCallBackSuccess(BrideRaGetAuthEntity authEntity);

    /**
     * 回调失败
     */
    void dataByAuthOnCallBackFail(String callBackCode, String callBackMessage);
}
