package com.jalvadex.mxep;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.jalvadex.mxep";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "10006";
  public static final int VERSION_CODE = 211;
  public static final String VERSION_NAME = "2.1.1";
}
