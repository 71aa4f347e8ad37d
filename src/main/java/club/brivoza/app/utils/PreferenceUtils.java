/*
 * Stores and reads typed values in a SharedPreferences file named after the app package. Writes
 * choose the editor method by the runtime type of the value; reads choose the getter by the
 * runtime type of the default. Every call opens the file again and assigns it to the shared static
 * field. The context-free overloads use the context from BaseApplication.
 */
package club.brivoza.app.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.ch.base.BaseApplication;
import com.ch.base.utils.CommonUtils;

/**
 * 本地存储
 */

public class PreferenceUtils {

    /**
     * Overwritten at the start of every put or get; its value is always the file opened by the
     * most recent call.
     */
    private static SharedPreferences sharedPreferences ;

    /**
     * 根据不同类型，存储相应变量
     * @param key 存储标示
     * @param val 存储值
     * @param <T> 数据类型
     */
    @SuppressLint("WrongConstant")
    public static <T> void putValue(Context context, String key, T val){
        String name;
        // A key that fails CommonUtils.isNotEmpty, a null value or a null context stores nothing,
        // with no error.
        if (CommonUtils.isNotEmpty(key) && val != null && context != null) {
            name = context.getPackageName();
            // The WrongConstant suppression on this method covers passing MODE_APPEND as the mode.
            sharedPreferences = context.getSharedPreferences(name, Context.MODE_APPEND);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (val instanceof String) {
                // Only strings trim the key and value: putValue(" a ", "x") stores under "a", but
                // putValue(" a ", 1) stores under " a ".
                editor.putString(key.trim(), ((String) val).trim());
            } else if (val instanceof Long) {
                editor.putLong(key, (Long) val);
            } else if (val instanceof Boolean) {
                editor.putBoolean(key, (Boolean) val);
            } else if (val instanceof Integer) {
                editor.putInt(key, (Integer) val);
            } else if (val instanceof Float) {
                editor.putFloat(key, (Float) val);
            }
            // Other types, such as Double, add no entry, but apply still runs; apply updates
            // memory at once and writes to disk in the background.
            editor.apply();
        }
    }

    /**
     * 依据唯一标示，返回相应对象存储值
     * @param key 存储唯一标示
     * @return 存储对象
     */
    @SuppressLint("WrongConstant")
    public static Object getValue(Context context, String key, Object defValue) {
        // Stays null when the key or context is rejected, or when defValue is null or of an
        // unsupported type.
        Object value = null;
        if (CommonUtils.isNotEmpty(key) && context != null) {
            String name = context.getPackageName();
            sharedPreferences = context.getSharedPreferences(name, Context.MODE_APPEND);
            if (sharedPreferences != null) {
                if (defValue instanceof String) {
                    // The typed getters throw ClassCastException when the stored value has another
                    // type, for example a Long read with an Integer default; the catch then
                    // returns the default.
                    try {
                        value = sharedPreferences.getString(key, (String) defValue);
                    } catch (Exception e) {
                        value = defValue;
                    }
                } else if (defValue instanceof Integer) {
                    try {
                        value = sharedPreferences.getInt(key, (Integer) defValue);
                    } catch (Exception e) {
                        value = defValue;
                    }
                } else if (defValue instanceof Boolean) {
                    try {
                        value = sharedPreferences.getBoolean(key, (Boolean) defValue);
                    } catch (Exception e) {
                        value = defValue;
                    }
                } else if (defValue instanceof Float) {
                    try {
                        value = sharedPreferences.getFloat(key, (Float) defValue);
                    } catch (Exception e) {
                        value = defValue;
                    }
                } else if (defValue instanceof Long) {
                    try {
                        value = sharedPreferences.getLong(key, (Long) defValue);
                    } catch (Exception e) {
                        value = defValue;
                    }
                }
            }
        }
        return value;
    }

    /**
     * Uses the application context, so it works without an Activity.
     */
    public static Object getValue(String key, Object defValue) {
        return getValue(BaseApplication.getAppContext(), key, defValue);
    }

    public static <T> void putValue( String key, T val){
        putValue(BaseApplication.getAppContext(), key, val);
    }
}
