package com.dalvalia.cwy;

/**
 * Build constants of the app module (what Gradle would generate). A release build: React Native
 * loads its JS bundle from the assets instead of a Metro dev server.
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dalvalia.cwy";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
}
