package com.pririfen;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.and.hlsgp.aligames";
  public static final String BUILD_TYPE = "release";
  public static final String channelName = "aligames";
  public static final String gameName = "xxl";
  public static final int VERSION_CODE = 24011602;
  public static final String VERSION_NAME = "2.1.2.0";
  public static final String binVersion = "2.1.2";
}
