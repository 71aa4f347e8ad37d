/*
 * Holds app-wide settings in mutable static fields; HOST_NAME is read once, when the class loads,
 * from the system property brivoza.api.host, with a fixed default used when that property is
 * absent.
 */
package club.brivoza.app.common;

/**
 * <p>
 * 应用级的基础配置
 */

public class AppConfig {
    public static String APP_VERSION =  "1.0.0";
    public static String APP_VERSION_code =  "10";
    public static String APP_CHANNEL =  "unkonw";

    public static int AreaId = 0;
    public static String AreaName = "";

    public static String HOST_NAME =  System.getProperty("brivoza.api.host", "https://wx.host.example");

}
