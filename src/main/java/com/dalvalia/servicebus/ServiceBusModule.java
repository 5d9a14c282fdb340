/*
 * React Native module, reachable from JavaScript as ServiceBus, that obtains app and user
 * credentials and reports the outcome as a "service_bus_initialized" device event. The constructor
 * builds the credential API and registers an init callback. On success, that callback requests a
 * resource using the app credential, and only when both steps succeed does it emit a success
 * response. An error at either step emits an error response instead. On success it also adds a
 * user watermark and starts analytics on the UI thread. getCredential and destroy reuse the same
 * API instance.
 */
package com.dalvalia.servicebus;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.gson.Gson;
import com.ralvalor.aosp.library.rsb.ResReqCallBack;
import com.ralvalor.aosp.library.rsb.RsbResourceApi;
import com.ralvalor.aosp.library.ua.UaReqApi;
import com.ralvalor.aosp.library.ua.UaReqCallBack;
import com.ralvalor.aosp.library.ua.credential.UaCredentialApi;
import com.ralvalor.reckon.ReckonAgent;
import com.ralvalor.reckon.function.StateListener;
import com.ralvalor.watermarklibrary.WaterMarkUtils;
import com.dalvalia.servicebus.type.Response;
import com.dalvalia.servicebus.type.ServiceBusInitializedInfo;
import com.dalvalia.servicebus.type.UserCredential;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

public class ServiceBusModule extends ReactContextBaseJavaModule {
    /**
     * 服务总线初始化事件名
     */
    private static final String SERVICE_BUS_INITIALIZE_EVENT_NAME = "service_bus_initialized";
    /**
     * GSON
     */
    private static final Gson gson = new Gson();
    /**
     * 请求UA授权的句柄
     */
    private final UaReqApi uaCredentialApi;
    /**
     * RN上下文
     */
    private final ReactApplicationContext reactApplicationContext;

    /**
     * 构造方法
     *
     * @param reactApplicationContext RN上下文
     */
    public ServiceBusModule(ReactApplicationContext reactApplicationContext) {
        super();
        this.reactApplicationContext = reactApplicationContext;
        // Every builder value is a constant, so every module instance gets the same version, app,
        // organisation and network area settings.
        uaCredentialApi = new UaCredentialApi.Builder(reactApplicationContext)
                .setVersion("1")
                .setAppId("YOUR_APP_ID")
                .setOrgId("630000000000")
                .setNetworkAreaCode("3")
                .build();
        // Results reach JavaScript only through emitted events. Success and both failure paths use
        // the same event name and differ only in the Response payload.
        uaCredentialApi.init(new UaReqCallBack() {
            @Override
            public void callBack(int errorCode, String errorMessage, String chainId, Bundle bundle) {
                // A non-zero errorCode means failure, and the bundle is read only on the zero
                // path.
                if (errorCode != 0) {
                    /* 鉴权过程出错，获取appCredential与userCredential报错，返回具体错误码与错误信息 */
                    reactApplicationContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                            .emit(SERVICE_BUS_INITIALIZE_EVENT_NAME,
                                    gson.toJson(Response.error(errorCode, errorMessage)));
                } else {
                    /* 鉴权过程顺利，获取到appCredential与userCredential */
                    String appCredential = bundle.getString("appCredential");
                    String userCredential = bundle.getString("userCredential");
                    // The resource request sits inside the credential callback because it needs
                    // appCredential, which exists only after authentication succeeds.
                    RsbResourceApi.getRsbResourceApi().request(new ResReqCallBack() {
                        @Override
                        public void callBack(int errorCode, String errorMessage, String responseBody) {
                            if (errorCode == 0) {
                                // The success payload combines values from both callbacks: the two
                                // credentials and chainId from the outer one, and responseBody
                                // from this one.
                                ServiceBusInitializedInfo retData = new ServiceBusInitializedInfo(appCredential,
                                        userCredential,
                                        responseBody,
                                        chainId);
                                reactApplicationContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                        .emit(SERVICE_BUS_INITIALIZE_EVENT_NAME, gson.toJson(Response.success(retData)));
                                // The watermark and analytics run on the current activity's UI
                                // thread. They are skipped if no activity is current at that
                                // moment.
                                Activity currentActivity = reactApplicationContext.getCurrentActivity();
                                if (currentActivity != null) currentActivity
                                        .runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Both the watermark and analytics read the "userInfo"
                                        // entry of the parsed load map. requireNonNull throws
                                        // inside this Runnable if that entry is absent.
                                        UserCredential credential = gson.fromJson(userCredential, UserCredential.class);
                                        /* 基于解析后的用户个人信息添加用户水印 */
                                        List<String> markList = new LinkedList<>();
                                        markList.add(Objects.requireNonNull(credential.getCredential().getLoad().get("userInfo")).getXm());
                                        markList.add(Objects.requireNonNull(credential.getCredential().getLoad().get("userInfo")).getSfzh());
                                        // The watermark lines, in list order, are the getXm value,
                                        // the getSfzh value and today's date as eight digits in
                                        // yyyyMMdd form.
                                        markList.add(new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date()));
                                        WaterMarkUtils.addWaterMark(currentActivity,
                                                markList,
                                                -45,
                                                0x22666666,
                                                48.0F);
                                        /* 基于解析后的用户ID启动用户行为分析 */
                                        ReckonAgent.getInstance(reactApplicationContext)
                                                .config(System.getProperty("reckon.ip", "203.0.113.15"), System.getProperty("reckon.port", "6060"))
                                                .startAnalytics(Objects.requireNonNull(credential.getCredential().getLoad().get("userInfo")).getUserId())
                                                .addStateListener(new StateListener() {
                                                    @Override
                                                    public void reportState(String s) {
                                                    }
                                                });
                                    }
                                });
                            } else {
                                // A failed resource request reports that API's own errorCode and
                                // errorMessage, so JavaScript sees the same event shape as for an
                                // authentication failure.
                                reactApplicationContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                        .emit(SERVICE_BUS_INITIALIZE_EVENT_NAME,
                                                gson.toJson(Response.error(errorCode, errorMessage)));
                            }
                        }

                    }, appCredential);
                }
            }
        });
    }

    /**
     * JS: ServiceBus.getCredential()
     * 以随机消息ID请求凭证
     */
    @ReactMethod
    public void getCredential() {
        // The method returns nothing and takes no callback, so JavaScript gets no direct result
        // from this call.
        uaCredentialApi.request(UUID.randomUUID().toString());
    }

    /**
     * JS: ServiceBus.destroy()
     * 释放UA句柄，关闭用户行为分析服务
     */
    @ReactMethod
    public void destroy() {
        // Both steps run without checks, even if initialisation never succeeded and analytics was
        // never started.
        uaCredentialApi.onRelease();
        ReckonAgent.getInstance(reactApplicationContext).stopAnalytics();
    }

    @Override
    public String getName() {
        // JavaScript reaches this module as NativeModules.ServiceBus.
        return "ServiceBus";
    }
}
