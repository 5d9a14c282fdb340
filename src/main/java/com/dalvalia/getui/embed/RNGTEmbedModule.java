/*
 * React Native native module, reachable from JavaScript as GTNotification, that hands the push
 * client ID to JavaScript. getClientId polls the push SDK through GTNativeMethod and sleeps after
 * each empty result. It then calls the callback with a JSON string holding either a "cid" key or
 * an "error" key with the timeout message.
 */
package com.dalvalia.getui.embed;

import android.os.SystemClock;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.google.gson.Gson;
import com.dalvalia.getui.embed.common.Constant;
import com.dalvalia.getui.embed.method.GTNativeMethod;

import java.util.HashMap;
import java.util.Map;

public class RNGTEmbedModule extends ReactContextBaseJavaModule {
    /**
     * One shared Gson instance, used to turn the one-entry result map into the JSON string passed
     * to the callback.
     */
    private static final Gson GSON = new Gson();
    /**
     * RN上下文
     */
    ReactApplicationContext reactApplicationContext;

    /**
     * 构造方法
     *
     * @param reactApplicationContext RN上下文
     */
    RNGTEmbedModule(ReactApplicationContext reactApplicationContext) {
        this.reactApplicationContext = reactApplicationContext;
    }

    /**
     * JS: GTNotification.getClientId
     *
     * 获取推送CID
     *
     * @param callback 回调
     */
    @ReactMethod
    public void getClientId(Callback callback) {
        String retry_error_msg = (Constant.RETRY_TIME_OUT_ERR_MSG);
        String clientID = null;
        int retry_times = 0;
        // Polls the SDK up to MAX_RETRY_TIMES (10) times, RETRY_INTERVAL_MS apart. A non-empty ID
        // ends the loop early by setting the counter to the limit.
        do {
            clientID = GTNativeMethod.getClientID(reactApplicationContext);
            if (clientID == null || clientID.length() == 0) {
                retry_times += 1;
                SystemClock.sleep(Constant.RETRY_INTERVAL_MS);
            } else {
                retry_times = Constant.MAX_RETRY_TIMES;
            }
        } while (retry_times < Constant.MAX_RETRY_TIMES);
        Map<String, String> result = new HashMap<>();
        // If all ten polls come back empty, the loop sleeps after every one of them, so the caller
        // waits at least 10 × 300 ms = 3000 ms before getting the error JSON. The callback is
        // invoked exactly once in either branch.
        if (clientID != null && clientID.length() > 0) {
            result.put("cid", clientID);
            callback.invoke(GSON.toJson(result, Map.class));
        } else {
            result.put("error", (retry_error_msg));
            callback.invoke(GSON.toJson(result, Map.class));
        }
    }

    @Override
    public String getName() {
        // JavaScript reaches this module as NativeModules.GTNotification.
        return "GTNotification";
    }
}
