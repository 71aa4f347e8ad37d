package club.brivoza.app;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "club.brivoza.app";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "xiaomi";
  public static final int VERSION_CODE = 10;
  public static final String VERSION_NAME = "1.0.0";
  public static final String DOMAIN = "https://wx.example";
}
