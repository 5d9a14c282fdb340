/*
 * Receives the results WeChat sends back to the app and forwards invoice selections to JavaScript
 * as a getSelectedInvoiceInfo event. onCreate registers the app id with a new WeChat API object
 * and passes the launching intent to it, and the API then calls back onResp. Every response,
 * invoice or not, ends with the activity finishing.
 */
package com.dalvalia.cwy.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.ReactActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.ChooseCardFromWXCardPackage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.dalvalia.cwy.wechat.R;
import com.dalvalia.cwy.utils.ReactEventUtil;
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
        // setIntent keeps getIntent matched to the intent being handled.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onResp(BaseResp resp) {
        //发票数据返回
        if (resp instanceof ChooseCardFromWXCardPackage.Resp) {
            ChooseCardFromWXCardPackage.Resp r = (ChooseCardFromWXCardPackage.Resp) resp;//发票返回信息
            // A missing or empty card list, as when the user backs out, is sent under err instead
            // of data.
            if (r.cardItemList != null && r.cardItemList.length() > 0) {
                ReactEventUtil.emitWhenReady(getReactNativeHost().getReactInstanceManager(), "getSelectedInvoiceInfo", "data", r.cardItemList);
            } else {
                /*默认用户取消 发送默认值*/
                ReactEventUtil.emitWhenReady(getReactNativeHost().getReactInstanceManager(), "getSelectedInvoiceInfo", "err", Constant.NOTHING_SELECTED_INFO);
            }
        }
        // Finishing after every response, including non-invoice ones, keeps this entry activity
        // from staying open.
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
