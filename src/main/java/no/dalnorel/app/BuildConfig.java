package no.dalnorel.app;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "no.dalnorel.app.veidekke";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "veidekke";
  public static final int VERSION_CODE = 10041;
  public static final String VERSION_NAME = "5.0.0";
}
