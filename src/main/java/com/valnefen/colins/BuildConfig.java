package com.valnefen.colins;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.sun.oxford";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "tx";
  public static final int VERSION_CODE = 330007;
  public static final String VERSION_NAME = "3.3.7";
}
