package com.pridelio.maddj;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.pridelio.maddj.dev.release";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "dev";
  public static final int VERSION_CODE = 19;
  public static final String VERSION_NAME = "2.7.0";
}
