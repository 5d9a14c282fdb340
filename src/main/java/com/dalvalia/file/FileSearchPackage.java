/*
 * Gives React Native one native module, FileSearchModule, and no view managers. MainApplication
 * adds this package to its package list.
 */
package com.dalvalia.file;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * Registers FileSearchModule (LocalFileSystemModule) with React Native. It provides no view managers.
 */
public class FileSearchPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // A new module is made for each React application context this package is asked about. The
        // returned list cannot be changed.
        return Collections.<NativeModule>singletonList(new FileSearchModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
