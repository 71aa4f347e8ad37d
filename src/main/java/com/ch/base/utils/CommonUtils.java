/*
 * Small static helpers: an emptiness test that getMid reuses, a check across every network the
 * connectivity service reports, a device id cached in memory and in preferences, and read, remove
 * and put operations on string-keyed maps that tolerate a null map.
 */
package com.ch.base.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ch.base.BaseApplication;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CommonUtils {

    /**
     * Memory cache for getMid; it stays null until the first call in this process.
     */
    private static String mid;

    /**
     * Empty means null or equal to the empty string, so a String of spaces or an empty list counts
     * as not empty.
     */
    @SuppressWarnings("ConstantConditions")
    public static boolean isEmpty(Object obj) {
        return obj == null || obj == "" || obj.equals("");
    }

    public static boolean isNotEmpty(Object obj) {
        return !isEmpty(obj);
    }

    /**
     * 网络链接状态
     */
    public static boolean isNetworkConnected() {
        Context context = BaseApplication.getAppContext();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        } else {
            // Returns true as soon as any reported network is CONNECTED; no service or no networks
            // gives false.
            NetworkInfo[] networkInfo = cm.getAllNetworkInfo();
            if (networkInfo != null) {
                for (NetworkInfo networks : networkInfo) {
                    if (networks.getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Lookup goes memory, then the stored preference, then a new device UUID that is saved, so the
     * same id comes back after a restart.
     */
    public static String getMid() {
        Context context = BaseApplication.getAppContext();
        if (isEmpty(CommonUtils.mid)) {
            CommonUtils.mid = PreferenceUtils.get(context, "CH_statistics_MID");
            if (isEmpty(CommonUtils.mid)) {
                CommonUtils.mid = DeviceIdUtils.getDeviceUuid(context);
                PreferenceUtils.put(context, "CH_statistics_MID", CommonUtils.mid);
            }
        }
        return CommonUtils.mid;
    }

    /**
     * The cast is unchecked, so a value of another type fails only where the caller uses it; a
     * null value counts as missing, e.g. {"n": null} with default 0 gives 0.
     */
    public static <T> T getValue(Map<String, Object> map, String key, T param) {
        return (map == null || map.get(key) == null) ? param : (T) (map.get(key));
    }

    public static void removeKey(Map<String, Object> map, String key) {
        if (map == null || key == null) {
            return;
        }
        Iterator iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            if (entry.getKey().equals(key)) {
                iterator.remove();
            }
        }
    }

    /**
     * A null map is replaced by a new HashMap, so callers must keep the returned map.
     */
    public static Map<String, Object> putValue(Map<String, Object> map, String key, Object value) {
        if (map == null) {
            map = new HashMap<>();
        }
        map.put(key, value);
        return map;
    }

}
