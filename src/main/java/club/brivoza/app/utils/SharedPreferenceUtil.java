/*
 * Static helpers that store and read single typed values in one private preferences file named
 * after the app package. Writes pick the editor call from the value's runtime type. Reads pick the
 * getter from the default's type, so the default decides what type comes back. The overloads
 * without a context use the application context.
 */
package club.brivoza.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ch.base.BaseApplication;
import com.ch.base.utils.Utils;

/**
 * @desc SharePreference的工具类，只用来存储常用字段
 * <br>
 * 如果字段太多，需要单独使用其他方式。
 */
public class SharedPreferenceUtil {

    /**
     * Reassigned on every call, so it only holds whichever preferences object was opened last.
     */
    private static SharedPreferences mShareConfig;

    /**
     * 存储基本信息：
     *
     * @param context 请使用 getApplicatoinContext，以便可以在任意地方调用
     * @param key     键
     * @param value   值
     */
    public static <T> void addConfigInfo(Context context, String key, T value) {
        // Nothing is written when the context or value is null or when Utils.notNull rejects the
        // key.
        if (Utils.notNull(key) && null != value && null != context) {
            mShareConfig = context.getSharedPreferences(context.getPackageName(),
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor conEdit = mShareConfig.edit();
            // Only String entries trim the key and value. A String under " a" is stored as "a",
            // but a Long under " a" keeps the space.
            if (value instanceof String) {
                conEdit.putString(key.trim(), ((String) value).trim());
            } else if (value instanceof Long) {
                conEdit.putLong(key, (Long) value);
            } else if (value instanceof Boolean) {
                conEdit.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                conEdit.putInt(key, (Integer) value);
            } else if (value instanceof Float) {
                conEdit.putFloat(key, (Float) value);
            }
            // Commit runs even when no type branch matched (e.g. a Double), which leaves the file
            // unchanged.
            conEdit.commit();
        }
    }

    public static <T> void addConfigInfo(String key, T value) {
        addConfigInfo(BaseApplication.getAppContext(), key, value);
    }

    public static Object getValueByKey(Context context, String key, Object defaultObject) {
        if (Utils.notNull(key) && null != context) {
            mShareConfig = context.getSharedPreferences(context.getPackageName(),
                    Context.MODE_PRIVATE);
            if (null != mShareConfig) {
                // A null default matches no branch, so the call returns null.
                if (defaultObject instanceof String) {
                    return mShareConfig.getString(key, (String) defaultObject);
                } else if (defaultObject instanceof Integer) {
                    return mShareConfig.getInt(key, (Integer) defaultObject);
                } else if (defaultObject instanceof Boolean) {
                    return mShareConfig.getBoolean(key, (Boolean) defaultObject);
                } else if (defaultObject instanceof Float) {
                    return mShareConfig.getFloat(key, (Float) defaultObject);
                } else if (defaultObject instanceof Long) {
                    return mShareConfig.getLong(key, (Long) defaultObject);
                }
            }
        }
        return null;
    }

    public static Object getValueByKey(String key, Object defaultObject) {
        return getValueByKey(BaseApplication.getAppContext(), key, defaultObject);
    }

}
