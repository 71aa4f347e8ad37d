/*
 * Keeps app-wide settings in static fields; saveLocation copies a resolved location into
 * BaseConfig and into the province and city fields here.
 */
package club.brivoza.app.common;

import com.obvatra.nim.location.model.NimLocation;

import java.net.URLEncoder;

public final class AppSettings {

  public static String appVersion = "2.3";
  public static String buildNumber = "23";
  public static String channel = "unkonw";

  public static int loginState = 0;
  public static String sessionToken = "";

  /**
   * Taken from the brivoza.api.host system property when it is set, otherwise the built-in default
   * host.
   */
  public static String apiHost = System.getProperty("brivoza.api.host", "https://api.candyclub.example");

  public static String latitude;

  /**
   * 微信APPID
   */
  public static String wxAppId = "YOUR_WECHAT_APP_ID";
  /**
   * 省
   */
  public static String province;
  /**
   * 市
   */
  public static String city;

  public static boolean cityEncoded = false;

  public static void saveLocation(NimLocation nimLocation) {

    com.ch.base.BaseConfig.latitude = nimLocation.getLatitude();
    com.ch.base.BaseConfig.longitude = nimLocation.getLongitude();

    com.ch.base.BaseConfig.cityCode = nimLocation.getCityCode();
    try {
      if (nimLocation.getCityName() != null) {
        // BaseConfig receives the URL-encoded UTF-8 form, while AppSettings.city below keeps the
        // raw name; the checked encoding exception is only logged.
        com.ch.base.BaseConfig.city = URLEncoder.encode(nimLocation.getCityName(), "utf-8");
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    // A null name keeps the previously saved province or city.
    if (nimLocation.getProvinceName() != null) {
      AppSettings.province = nimLocation.getProvinceName();
    }
    if (nimLocation.getCityName() != null) {
      AppSettings.city = nimLocation.getCityName();
    }
  }
}
