package com.dalvalia.cwy.utils;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

/**
 * Sends a {key: value} event to JS. React's context is created in the background, so on a cold
 * start the event waits until the context exists.
 */
public class ReactEventUtil {

    public static void emitWhenReady(final ReactInstanceManager manager, final String eventName, final String key, final String value) {
        ReactContext context = manager.getCurrentReactContext();
        if (context != null) {
            emit(context, eventName, key, value);
            return;
        }
        manager.addReactInstanceEventListener(new ReactInstanceManager.ReactInstanceEventListener() {
            @Override
            public void onReactContextInitialized(ReactContext context) {
                manager.removeReactInstanceEventListener(this);
                emit(context, eventName, key, value);
            }
        });
    }

    private static void emit(ReactContext context, String eventName, String key, String value) {
        WritableMap params = Arguments.createMap();
        params.putString(key, value);
        context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
    }
}
