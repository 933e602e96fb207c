package com.brilera.isp;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.brilera.isp";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "_360";
  public static final int VERSION_CODE = 81;
  public static final String VERSION_NAME = "3.3.8";
  // Fields from build type: release
  public static final boolean LOG_DEBUG = false;
  // Fields from default config.
  public static final boolean DEV_MODEL = false;
}
