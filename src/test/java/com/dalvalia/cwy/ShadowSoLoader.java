package com.dalvalia.cwy;

import android.content.Context;

import com.facebook.soloader.SoFileLoader;
import com.facebook.soloader.SoLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * SoLoader.init() looks for the app's native library directories, which a JVM lacks; under
 * Robolectric it takes SoLoader's own test mode instead (set for all tests in robolectric.properties).
 */
@Implements(SoLoader.class)
public class ShadowSoLoader {
    @Implementation
    protected static void initSoSources(Context context, int flags, SoFileLoader soFileLoader) {
        SoLoader.setInTestMode();
    }
}
