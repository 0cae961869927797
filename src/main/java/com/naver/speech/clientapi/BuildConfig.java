package com.naver.speech.clientapi;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.naver.speech.clientapi";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "external";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
}
