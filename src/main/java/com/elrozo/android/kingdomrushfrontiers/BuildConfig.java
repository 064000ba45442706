package com.elrozo.android.kingdomrushfrontiers;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.elrozo.android.kingdomrushfrontiers";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "fall";
  public static final int VERSION_CODE = 1900005802;
  public static final String VERSION_NAME = "5.8.02";
}
