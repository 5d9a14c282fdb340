/*
 * Reacts to a finished bid status check by reading the bid status and openId status cached in
 * AppConfig2.userInfo, then picking one next step. When both are "1", it dismisses the loading
 * view and starts the hardware scan, with an HwScanResultCallBack chained to this object.
 * Cancelled or frozen states dismiss the loading view, show a toast and report a fixed code to the
 * third-party scan callback if one is set. Bid status "1" with openId status "-1" or "0" hands
 * over to the helper's unbind or quick query flow.
 */
package com.lorriren.xaid.module.receive.helper;

import app.api.endpoints.AppConfig2;
import app.logging.ToastUtils;
import app.identity.auth.SignVerifier;

public class BidStatusCheckCallBack implements BrideRaReceiveHelper.BidStatusCallBack {
    /**
     * Holds the helper, activity and user info of the check that created this callback; the scan
     * callback reaches them through it.
     */
    public final CheckOpenIdStatusCallBack outer;

    public BidStatusCheckCallBack(CheckOpenIdStatusCallBack outer) {
        this.outer = outer;
    }

    @Override
    public void onBidStatusSuccess() {
        String szBindStatus = AppConfig2.userInfo.getSzsfBidStatus();//bid状态：0（注销）,1（正常）,2（冻结）
        String openIdStatus = AppConfig2.userInfo.getSzsfStatus();

        if ("1".equals(szBindStatus) && "1".equals(openIdStatus)) {//直接调用硬件扫描
            SignVerifier.getInstance().dismissLoading();
            outer.helper.startHwScanAty(outer.activity,new HwScanResultCallBack(this));
        } else if ("0".equals(szBindStatus)) {//注销
            // This branch is reached for bid status "0" whatever openIdStatus holds, because it
            // does not test openIdStatus. A pair that matches no branch gets no handling here.
            SignVerifier.getInstance().dismissLoading();
            ToastUtils.showText("数字身份注销或者不存在");
            if (outer.helper.mThirdApplicationScanCallBack != null) {
                outer.helper.mThirdApplicationScanCallBack.thirdAppScanOnCallBackFail(0, "8001","数字身份注销或者不存在");
            }
        } else if ("2".equals(szBindStatus) && "1".equals(openIdStatus)) {//冻结
            SignVerifier.getInstance().dismissLoading();
            ToastUtils.showText("数字身份已冻结，请解冻后重试");
            if (outer.helper.mThirdApplicationScanCallBack != null) {
                outer.helper.mThirdApplicationScanCallBack.thirdAppScanOnCallBackFail(0,"8002","数字身份已冻结，请解冻后重试");
            }
        } else if ("1".equals(szBindStatus) && "-1".equals(openIdStatus)) {
            // This branch and the next do not dismiss the loading view themselves; the flow
            // carries on in the helper.
            outer.helper.handlerXidUnbindStatus(outer.activity,outer.userInfo);
        } else if ("1".equals(szBindStatus) && "0".equals(openIdStatus)) {
            outer.helper.quickQueryBrideRaGet(outer.activity, false, false, outer.userInfo.getOpenId(),"");
        } else if ("2".equals(szBindStatus) && "0".equals(openIdStatus)) {
            SignVerifier.getInstance().dismissLoading();
            ToastUtils.showText("数字身份已冻结，请前往原设备进行解冻");
            if (outer.helper.mThirdApplicationScanCallBack != null) {
                outer.helper.mThirdApplicationScanCallBack.thirdAppScanOnCallBackFail(0,"8003","数字身份已冻结，请前往原设备进行解冻");
            }
        }
    }

    @Override
    public void onBidStatusFail(String msg, String code) {
        // The first argument is fixed at 0, and code is passed before msg, the reverse of this
        // method's parameters.
        if (outer.helper.mThirdApplicationScanCallBack != null) {
            outer.helper.mThirdApplicationScanCallBack.thirdAppScanOnCallBackFail(0, code, msg);
        }
    }
}
