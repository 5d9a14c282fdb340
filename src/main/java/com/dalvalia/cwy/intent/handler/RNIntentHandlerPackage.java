/*
 * Registers the intent module with React Native: each bridge context gets one new
 * RNIntentHandlerModule, and the package adds no view managers.
 */
package com.dalvalia.cwy.intent.handler;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class RNIntentHandlerPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        NativeModule nativeModule = new RNIntentHandlerModule(reactContext);
        // Arrays.asList over a single element yields a fixed-size list holding only this module.
        return Arrays.asList(nativeModule);
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

}
