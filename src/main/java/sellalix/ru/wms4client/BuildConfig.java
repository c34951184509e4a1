package sellalix.ru.wms4client;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "sellalix.ru.wms4client.prof";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "prof";
  public static final int VERSION_CODE = 227;
  public static final String VERSION_NAME = "5.0.227";
}
