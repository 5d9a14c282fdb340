package com.dalvalia.cwy.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.ReactActivity;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.ChooseCardFromWXCardPackage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.dalvalia.cwy.wechat.R;
import com.dalvalia.cwy.wechat.common.Constant;

//微信回调入口
public class WXEntryActivity extends ReactActivity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 通过WXAPIFactory工厂获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(this, getString(R.string.WX_APP_ID), false);
        api.registerApp(getString(R.string.WX_APP_ID));
        handleIntent(getIntent());
    }

    private void handleIntent(Intent intent) {
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onResp(BaseResp resp) {
        //发票数据返回
        if (resp instanceof ChooseCardFromWXCardPackage.Resp) {
            ChooseCardFromWXCardPackage.Resp r = (ChooseCardFromWXCardPackage.Resp) resp;//发票返回信息
            if (r.cardItemList != null && r.cardItemList.length() > 0) {
                WritableMap params = Arguments.createMap();
                params.putString("data", r.cardItemList);
                ReactContext mReactContext = getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
                mReactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("getSelectedInvoiceInfo", params);
            } else {
                /*默认用户取消 发送默认值*/
                WritableMap params = Arguments.createMap();
                params.putString("err", Constant.NOTHING_SELECTED_INFO);
                ReactContext mReactContext = getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
                mReactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("getSelectedInvoiceInfo", params);
            }
        }
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
