package com.tordeno.dev.dozer2;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.tordeno.dev.dozer2";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 116;
  public static final String VERSION_NAME = "7";
  public static final String AD_APP_ID = "YOUR_ADMOB_APP_ID";
  public static final String AD_BANNER_ID = "YOUR_ADMOB_BANNER_UNIT_ID";
  public static final String AD_INTER_ID = "YOUR_ADMOB_INTERSTITIAL_UNIT_ID";
  public static final String AD_REWARD_ID = "YOUR_ADMOB_REWARDED_UNIT_ID";
}
