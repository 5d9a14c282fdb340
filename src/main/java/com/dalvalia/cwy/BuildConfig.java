package com.dalvalia.cwy;

/**
 * Build constants of the app module (what Gradle would generate). A release build: React Native
 * loads its JS bundle from the assets instead of a Metro dev server.
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
}
