/*
 * Adapts an identity SDK for JavaScript under the name XAIDOAuth. initSDK must run first: it
 * configures the SDK's shared application instance with the app's credentials and server URLs,
 * then sets a flag that the login and data methods check. Those methods start SDK flows on the
 * current activity and settle the promise later from SDK callbacks, either resolving with a JSON
 * Response string or rejecting with a code and message.
 */
package com.dalvalia.cwy.oauth.xaid;

import android.util.Log;

import com.facebook.react.bridge.BaseJavaModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.google.gson.Gson;
import com.lorriren.xaid.common.XaidApplication;
import com.lorriren.xaid.common.callback.BrideRaDataByAuthCallBack;
import com.lorriren.xaid.common.callback.BrideRaOpenIdCallBack;
import com.lorriren.xaid.common.callback.BrideRaThirdAppScanCallBack;
import com.lorriren.xaid.module.receive.bean.BrideRaCommonParameterEntity;
import com.lorriren.xaid.module.receive.bean.BrideRaGetAuthEntity;
import com.lorriren.xaid.module.receive.bean.BrideRaReceiveUserInfoEntity;
import com.lorriren.xaid.module.receive.helper.BrideRaReceiveHelper;
import com.dalvalia.cwy.oauth.xaid.common.Response;

import java.util.Objects;

import org.json.JSONException;

/**
 * XAID 数字身份SDK适配层
 */
public class RCTOAuthXAIDModule extends BaseJavaModule {

    private final static String TAG_ID = "RN_MODULE_OAUTH_XAID";
    /**
     * Set only after the SDK init call returns without throwing, and never reset; the flag belongs
     * to this module instance.
     */
    private boolean initializeStatus = false;

    private final ReactApplicationContext applicationContext;
    /**
     * A single Gson instance, shared by all module instances and callbacks, serializes the
     * Response objects.
     */
    private final static Gson json = new Gson();

    public RCTOAuthXAIDModule(ReactApplicationContext context) {
        this.applicationContext = context;
    }


    @ReactMethod
    public void initSDK(ReadableMap rnParams) {
        BrideRaCommonParameterEntity entity = new BrideRaCommonParameterEntity();

        entity.setAppId(rnParams.getString("appId"));
        entity.setOrgId(rnParams.getString("orgId"));
        entity.setDes3Key(rnParams.getString("des3Key"));
        entity.setSignServerUrl(rnParams.getString("signServerUrl"));
        entity.setVerifyServerUrl(rnParams.getString("verifyServerUrl"));
        // requireNonNull throws when no activity is current, so the flag below stays false and
        // later calls keep rejecting with 40100.
        XaidApplication.getAppInstance().initSDK(Objects.requireNonNull(applicationContext.getCurrentActivity()).getApplication(), entity);
        initializeStatus = true;
    }


    @ReactMethod
    public void doBrideRaQuickLogin(Promise promise) {
        if (initializeStatus) {
            // The promise resolves inside openIdOnCallBackEvent, with the openId wrapped as a JSON
            // Response.
            BrideRaReceiveHelper.getInstance().doBrideRaQuickLogin(applicationContext.getCurrentActivity(), 0, new BrideRaOpenIdCallBack() {
                @Override
                public void openIdOnCallBackEvent(String openId) {
                    promise.resolve(json.toJson(Response.success(openId)));
                }
            });
        } else {
            Log.e(TAG_ID, "SDK未初始化,请初始化后再调用SDK中的方法");
            // Without a prior initSDK the promise is rejected with code 40100, and the SDK is
            // never called.
            promise.reject("40100", "SDK未初始化,请初始化后再调用SDK中的方法");
        }
    }

    @ReactMethod
    public void getDataByAuth(String openId, Promise promise) {
        // The request pairs the caller's openId with a fixed rule id string.
        BrideRaReceiveUserInfoEntity entity = new BrideRaReceiveUserInfoEntity();
        entity.setOpenId(openId);
        entity.setRuleIds("10242");

        if (initializeStatus) {
            // The callback parameter named entity is the auth result, and it hides the request
            // entity of the same name.
            BrideRaReceiveHelper.getInstance().getDataByAuth(applicationContext.getCurrentActivity(), entity, new BrideRaDataByAuthCallBack() {
                @Override
                public void dataByAuthOnCallBackSuccess(BrideRaGetAuthEntity entity) {
                    try {
                        // Only the value under this one key is returned, and a JSONException from
                        // the lookup rejects with code 40000.
                        Object data = entity.getData.get("shuzishenfenlingqu@999999999.SZSF-phone.phone.bid");
                        promise.resolve(json.toJson(Response.success(data)));
                    } catch (JSONException e) {
                        promise.reject("40000", e.getMessage());
                    }
                }

                @Override
                public void dataByAuthOnCallBackFail(String code, String message) {
                    // SDK failures pass their own code and message through to JavaScript
                    // unchanged.
                    promise.reject(code, message);
                }
            });
        } else {
            Log.e(TAG_ID, "SDK未初始化,请初始化后再调用SDK中的方法");
            promise.reject("40100", "SDK未初始化,请初始化后再调用SDK中的方法");
        }
    }

    @ReactMethod
    public void openBrideRaScanPreview(String openId, Promise promise) {
        BrideRaReceiveUserInfoEntity entity = new BrideRaReceiveUserInfoEntity();
        entity.setOpenId(openId);
        // A successful scan resolves with the scanned QR text as a JSON Response, and
        // scanFunctionNo is ignored on both paths.
        BrideRaReceiveHelper.getInstance().openBrideRaScanPreview(applicationContext.getCurrentActivity(), entity, new BrideRaThirdAppScanCallBack() {
            @Override
            public void thirdAppScanOnCallBackSuccess(int scanFunctionNo, String userQRCodeInfo) {
                promise.resolve(json.toJson(Response.success(userQRCodeInfo)));
            }

            @Override
            public void thirdAppScanOnCallBackFail(int scanFunctionNo, String code, String message) {
                promise.reject(code, message);
            }
        });
    }

    @Override
    public String getName() {
        return "XAIDOAuth";
    }
}
