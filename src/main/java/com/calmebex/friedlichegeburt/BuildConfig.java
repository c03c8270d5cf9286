package com.calmebex.friedlichegeburt;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.calmebex.friedlichegeburt";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "338";
  public static final int VERSION_CODE = 3380000;
}
