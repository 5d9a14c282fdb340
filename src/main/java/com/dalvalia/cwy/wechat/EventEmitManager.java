/*
 * Exposes a call to React Native, under the name WechatEventEmitManager, that opens WeChat's card
 * package picker limited to invoices. The constructor reads the app id from resources, creates a
 * WeChat API object and registers the id with it. With a null context no API object is created,
 * and openInvoice then does nothing. The picker's result does not come back here; WXEntryActivity
 * receives it.
 */
package com.dalvalia.cwy.wechat;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.tencent.mm.opensdk.modelbiz.ChooseCardFromWXCardPackage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.dalvalia.cwy.wechat.utils.SignatureUtil;

public class EventEmitManager extends ReactContextBaseJavaModule {
    ReactApplicationContext reactApplicationContext;
    private IWXAPI wechat;
    private String appId;

    public EventEmitManager(ReactApplicationContext reactContext) {
        reactApplicationContext = reactContext;
        if (reactContext != null) {
            appId = reactContext.getString(R.string.WX_APP_ID);
            wechat = WXAPIFactory.createWXAPI(reactContext, appId, true);
            wechat.registerApp(appId);
        }
    }

    @ReactMethod
    public void openInvoice() {
        if (wechat != null) {
            // Seconds since the epoch, used as both nonce and timestamp; for example,
            // 1700000000123 ms becomes "1700000000".
            final String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);    //获取当前时间戳。
            ChooseCardFromWXCardPackage.Req chooseCardRequest = new ChooseCardFromWXCardPackage.Req();
            chooseCardRequest.cardType = "INVOICE";//这个参数就是“发票”类型
            chooseCardRequest.nonceStr = timeStamp;
            chooseCardRequest.timeStamp = timeStamp;
            chooseCardRequest.signType = "SHA1";
            chooseCardRequest.locationId = "";
            chooseCardRequest.cardId = "";
            chooseCardRequest.appId = appId;
            chooseCardRequest.canMultiSelect = "1";  //允许选择多张卡
            // cardSign is computed from the app id, nonce and card type set above, so those fields
            // must not change after this line.
            chooseCardRequest.cardSign = SignatureUtil.createSign(chooseCardRequest.appId, chooseCardRequest.nonceStr, chooseCardRequest.nonceStr, chooseCardRequest.cardType);
            wechat.sendReq(chooseCardRequest);
        }
    }

    @Override
    public String getName() {
        return "WechatEventEmitManager";
    }
}
