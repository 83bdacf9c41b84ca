package no.evralia.parko;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "no.glt.parko.onepark";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "onepark_prod";
  public static final int VERSION_CODE = 22;
  public static final String VERSION_NAME = "2.0.2";
  public static final String PACKAGE_NAME = "PACKAGE_NAME";
  // Fields from build type: release
  public static final boolean MOCK_SMS = false;
  // Fields from product flavor: onepark_prod
  public static final boolean USE_DRAWER_MENU = false;
  public static final boolean USE_RATE_TERMINOLOGY = false;
  public static final String BASE_URL = "https://api.example";
  public static final String PARTNER_ID = "onepark";
}
