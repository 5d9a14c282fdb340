package com.meldavik.live;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    @Deprecated
    public static final String APPLICATION_ID = "com.meldavik.live";
    public static final String LIBRARY_PACKAGE_NAME = "com.meldavik.live";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final boolean IS_DEBUG = false;
    public static final int URL_CONFIG = 1;
    public static final String buildTime = "0121142603";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0";
}
