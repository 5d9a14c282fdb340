package com.dalvalia.cwy;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.WritableMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * React Native's Arguments.createMap() makes a map in native code (libreactnativejni), which a JVM
 * lacks; under Robolectric it gives the pure-Java JavaOnlyMap (set for all tests in robolectric.properties).
 */
@Implements(Arguments.class)
public class ShadowArguments {
    @Implementation
    public static WritableMap createMap() {
        return new JavaOnlyMap();
    }
}
