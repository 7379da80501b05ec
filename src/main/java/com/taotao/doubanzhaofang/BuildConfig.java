package com.taotao.doubanzhaofang;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.taotao.doubanzhaofang";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "baidu";
  public static final int VERSION_CODE = 17061201;
  public static final String VERSION_NAME = "2.1.1";
  public static final String CHANNEL_ID = "baidu";
}
