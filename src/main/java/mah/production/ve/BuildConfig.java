package mah.production.ve;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "mah.production.ve";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "Kuan";
  public static final int VERSION_CODE = 100056;
  public static final String VERSION_NAME = "0.56";
}
