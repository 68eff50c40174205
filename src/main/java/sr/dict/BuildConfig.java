package sr.dict;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "sr.dict";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 14;
  public static final String VERSION_NAME = "1.13";
  public static final String APPMETRIKA_API_KEY = "00000000-0000-0000-0000-000000000000";
}
