package com.velvotro.landing;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "uni.UNIE7C83A7";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "xjoa";
  public static final int VERSION_CODE = 222;
  public static final String VERSION_NAME = "2.2.2";
}
