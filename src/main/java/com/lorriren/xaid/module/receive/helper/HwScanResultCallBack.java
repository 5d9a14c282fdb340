/*
 * Handles the result of the hardware QR scan started from a bid status check. On errorCode -1,
 * text that starts with "001" is saved to the user info and passed to the helper's third-party
 * scan handling, and any other text goes straight to the third-party success callback. On
 * errorCode -2 it shows a decode failure and reports "-4". After every result the static scan
 * callback is cleared and false is returned.
 */
package com.lorriren.xaid.module.receive.helper;

import android.content.Context;

import com.lorriren.xaid.R;
import com.huawei.hms.ml.scan.HmsScan;

import app.api.endpoints.AppConfig2;
import app.logging.ToastUtils;
import app.sdk.core.scan.HwScanCallBack;

public class HwScanResultCallBack implements HwScanCallBack {

    public final BidStatusCheckCallBack outer;

    public HwScanResultCallBack(BidStatusCheckCallBack outer) {
        this.outer = outer;
    }

    @Override
    public boolean onScanResult(Context context, HmsScan obj, int errorCode) {
        if (-1 == errorCode) {
            String encodeStr = obj.getShowResult();
            // Takes the first three characters for the prefix test, and compares shorter text
            // whole. For example, "001ab" matches, while "00" never matches and is passed on as a
            // success.
            String replaceStr = encodeStr.length() >= 3 ? encodeStr.substring(0, 3) : encodeStr;
            if ("001".equals(replaceStr)) {
                AppConfig2.userInfo.setEncryptedStr(encodeStr);
                //扫描成功保存二维码，并处理第三方应用扫码事件
                outer.outer.helper.doThirdApplicationScanEvent(outer.outer.activity,encodeStr,true,true);
            } else {
                if (outer.outer.helper.mThirdApplicationScanCallBack != null) {
                    outer.outer.helper.mThirdApplicationScanCallBack.thirdAppScanOnCallBackSuccess(0, encodeStr);
                }
            }
        } else if (-2 == errorCode) {
            ToastUtils.showText(context.getResources().getString(R.string.xaid_decode_fail));
            if (outer.outer.helper.mThirdApplicationScanCallBack != null) {
                outer.outer.helper.mThirdApplicationScanCallBack.thirdAppScanOnCallBackFail(0, "-4", "图片解析失败，换个图片试试");
            }
        }
        BrideRaReceiveHelper.mHwScanCallback = null;
        return false;
    }
}
