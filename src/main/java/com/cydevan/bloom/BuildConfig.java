package com.cydevan.bloom;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.cydevan.bloom";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "0.18.1";
  public static final int VERSION_CODE = 12217;
}
