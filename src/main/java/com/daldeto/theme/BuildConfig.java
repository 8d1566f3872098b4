package com.daldeto.theme;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.daldeto.cardboard.waves.theme";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "cardboardwaves";
  public static final int VERSION_CODE = 3;
  public static final String VERSION_NAME = "1.2";
  public static final String StartApp_App_Id = "YOUR_STARTAPP_APP_ID";
}
