/*
 * Writes to and reads from the SharedPreferences file named after the app package. put skips
 * values that CommonUtils.isNotEmpty rejects, stores only String, Long and Boolean, trims String
 * keys and values, and commits synchronously; get returns a string, "" when missing.
 */
package com.ch.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtils {
    private static SharedPreferences prefs;

    public static <T>  void put(Context context, String key, T value){
        if (!CommonUtils.isNotEmpty(value)) return;
        prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        if (value instanceof String) {
            editor.putString(key.trim(), ((String) value).trim());
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        }
        // Commit runs even for unsupported types, writing nothing.
        editor.commit();
    }

    public static String get(Context context, String key){
        prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return prefs != null ? prefs.getString(key, "") : null;
    }
}
