/*
 * Holds process-wide settings as public mutable static fields with no synchronization, so every
 * reader sees whatever the last writer stored.
 */
package com.ch.base;

public class BaseConfig {
    public static String API_KEY = "";
    public static String API_SECRET = "";
    public static String MID = "";
    public static String USER_TOKEN = "";
    public static double latitude = 90;
    public static double longitude = 0;
    public static boolean hideFire;
    public static String cityCode="";

    public static String cversion = "0";
    public static String sversion = "0";
    public static String uid;
    public static String channel="";
    public static String city="";
    public static String hmodel="";
    public static String hos="";

    public static boolean isDebug = false; // 是否是调试模式
    public static String HOST_NAME = "";

    public static boolean isKefu() {
        // The literal is the receiver, so a null channel returns false instead of throwing, and
        // "KEFU" or "Kefu" also match.
        return "kefu".equalsIgnoreCase(channel);
    }
}
