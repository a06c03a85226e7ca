package app.kobold;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.example.busapp";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "busapp";
  public static final int VERSION_CODE = 34;
  public static final String VERSION_NAME = "0.12.34";
}
