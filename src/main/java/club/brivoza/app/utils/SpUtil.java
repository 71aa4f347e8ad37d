/*
 * Reads and writes single values in the app's private SharedPreferences file, which is named after
 * the package. The typed getter or putter is chosen from the runtime type of the value passed in,
 * and both methods reopen the file through the application context on each call.
 */
package club.brivoza.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ch.base.BaseApplication;
import com.ch.base.utils.CommonUtils;

public final class SpUtil {

    private static SharedPreferences prefs;

    /**
     * Returns null for an empty key, a missing context, or a default that is not a String,
     * Integer, Boolean, Float or Long, a null default included. For example, get("n", 0) gives the
     * stored int or 0.
     */
    public static Object get(String key, Object defaultObj) {
        Context context = BaseApplication.getAppContext();
        if (CommonUtils.isNotEmpty(key) && (null != context)) {
            prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            if (prefs == null) {
                return null;
            }
            if (defaultObj instanceof String) {
                return prefs.getString(key, (String) defaultObj);
            } else if (defaultObj instanceof Integer) {
                return prefs.getInt(key, (Integer) defaultObj);
            } else if (defaultObj instanceof Boolean) {
                return prefs.getBoolean(key, (Boolean) defaultObj);
            } else if (defaultObj instanceof Float) {
                return prefs.getFloat(key, (Float) defaultObj);
            } else if (defaultObj instanceof Long) {
                return prefs.getLong(key, (Long) defaultObj);
            }
        }
        return null;
    }

    /**
     * Null values write nothing, and unsupported types commit an empty edit; apply writes
     * asynchronously. Only String values trim the key and the value, so put(" k ", 1) stores under
     * " k ".
     */
    public static <T> void put(String key, T defaultObj) {
        Context context = BaseApplication.getAppContext();
        if (CommonUtils.isNotEmpty(key) && (null != defaultObj) && (null != context)) {
            prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = prefs.edit();
            if (defaultObj instanceof String) {
                editor.putString(key.trim(), ((String) defaultObj).trim());
            } else if (defaultObj instanceof Long) {
                editor.putLong(key, (Long) defaultObj);
            } else if (defaultObj instanceof Boolean) {
                editor.putBoolean(key, (Boolean) defaultObj);
            } else if (defaultObj instanceof Integer) {
                editor.putInt(key, (Integer) defaultObj);
            } else if (defaultObj instanceof Float) {
                editor.putFloat(key, (Float) defaultObj);
            }

            editor.apply();
        }

    }
}
