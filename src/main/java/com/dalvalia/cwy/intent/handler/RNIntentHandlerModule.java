/*
 * Exposes to JavaScript, as IntentHandler, a method that launches another app's activity in a new
 * task from an action, a data URI and extras. Both success and failure are reported as a Response
 * serialized to a JSON string by Gson.
 */
package com.dalvalia.cwy.intent.handler;

import android.content.Intent;
import android.net.Uri;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.google.gson.Gson;
import com.dalvalia.cwy.intent.handler.common.Response;

import java.util.HashMap;
import java.util.Objects;

/**
 * Intent 意图执行模块
 *
 */
public class RNIntentHandlerModule extends ReactContextBaseJavaModule {

    ReactApplicationContext context;
    Gson gson = new Gson();

    public RNIntentHandlerModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.context = reactContext;
    }

    @ReactMethod
    public void launchNewTask(String action, String dataUri, ReadableMap extras, Promise promise) {
        Uri uri = Uri.parse(dataUri);
        Intent intent = new Intent(action, uri);
        // 在新的任务栈中启动
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Each extra value must be non-null or requireNonNull throws, and every value is passed to
        // the intent as its toString text.
        HashMap<String, Object> map = extras.toHashMap();
        for (String key : map.keySet()) {
            intent.putExtra(key, Objects.requireNonNull(map.get(key)).toString());
        }

        // A null result means no installed app can handle the intent, so the call rejects before
        // startActivity could fail.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            promise.reject(gson.toJson(Response.fail("当前设备未安装相关应用")));
        } else {
            context.startActivity(intent);
            promise.resolve(gson.toJson(Response.success("调用成功")));
        }
    }

    @Override
    public String getName() {
        return "IntentHandler";
    }
}
