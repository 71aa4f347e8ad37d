/*
 * Static helpers for Android app state, each reading the application Context from
 * BaseApplication.getAppContext(). They cover proxy detection, null-or-empty checks, network
 * connectivity, a persisted identifier, the app version name and screen size.
 */
package com.ch.base.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;

import com.ch.base.BaseApplication;

/**
 * 常用的工具类
 */
public class Utils {
    private static final String CH_MID_KEY = "CH_statistics_MID";
    /**
     * In-memory cache for getMid; it stays empty until the first call fills it.
     */
    private static String mid;

    public static boolean isWap() {
        String proxyHost = Proxy.getDefaultHost();
        // Counts as wap whenever the system reports any default proxy host.
        return proxyHost != null;
    }

    public static boolean isNull(Object obj) {
        // True for null and for any object equal to the empty string, so "" counts as null but " "
        // does not.
        return obj == null || obj == "" || obj.equals("");
    }

    public static boolean notNull(Object obj) {
        return obj != null && obj != "" && !obj.equals("");
    }

    public static boolean isNetworkAvailable() {
        Context context = BaseApplication.getAppContext();
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo[] info = cm.getAllNetworkInfo();
            if (info != null) {
                // Returns true as soon as any network reports CONNECTED; a null manager or a null
                // array yields false.
                for (NetworkInfo anInfo : info) {
                    if (anInfo.getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static String getMid() {
        Context context = BaseApplication.getAppContext();
        // Lookup order is the static cache, then the value PreferenceUtils holds under CH_MID_KEY,
        // then a newly generated device UUID. The UUID is stored so that later runs read the same
        // value.
        if (isNull(mid)) {
            mid = PreferenceUtils.get(context, CH_MID_KEY);
            if (isNull(mid)) {
                mid = DeviceIdUtils.getDeviceUuid(context);
                PreferenceUtils.put(context, CH_MID_KEY, mid);
            }
        }
        return mid;
    }

    public static String getVersion() {
        Context context = BaseApplication.getAppContext();
        try {
            PackageManager packageManager = context.getPackageManager();
            // Flag 0 asks for no extra package data. Any exception or a blank versionName falls
            // through to "Unknown".
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            if (packInfo != null && !isNull(packInfo.versionName)) {
                return packInfo.versionName;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "Unknown";
    }

    public static int getScreenWidth() {
        Context context = BaseApplication.getAppContext();
        // Width in pixels, taken from the current display metrics of the app resources.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        Context context = BaseApplication.getAppContext();
        return context.getResources().getDisplayMetrics().heightPixels;
    }


}
