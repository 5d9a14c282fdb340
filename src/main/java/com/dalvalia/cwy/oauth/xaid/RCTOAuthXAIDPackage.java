/*
 * Registers the identity SDK module with React Native: each bridge context gets one new
 * RCTOAuthXAIDModule, and the package adds no view managers.
 */
package com.dalvalia.cwy.oauth.xaid;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class RCTOAuthXAIDPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        NativeModule nativeModule = new RCTOAuthXAIDModule(reactContext);
        // Arrays.asList here yields a fixed-size list holding just that module.
        return Arrays.asList(nativeModule);
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
