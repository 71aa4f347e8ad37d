/*
 * Keeps the signed-in user's UserTokenVO as Gson JSON in the sugar_session preferences and in a
 * static cache. saveToken and loadToken also copy the token into BaseConfig.USER_TOKEN, and
 * saveToken sets BaseConfig.uid. clearToken blanks the cache, both globals and the stored entry.
 */
package club.brivoza.app.session;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;

import club.brivoza.app.session.model.entity.UserTokenVO;

import com.ch.base.BaseApplication;
import com.ch.base.BaseConfig;
import com.google.gson.Gson;

public class UserTokenStore {

    private static final String KEY_USET_TOKEN_VO = "KEY_USET_TOKEN_VO";

    private static UserTokenVO cachedToken;

    @SuppressLint("WrongConstant")
    public static void saveToken(UserTokenVO token) {
        if (token == null) {
            return;
        }
        // commit writes synchronously, so the entry is stored before the cache and globals change.
        SharedPreferences.Editor editor = BaseApplication.getAppContext().getSharedPreferences("sugar_session", 32768).edit();
        editor.putString(KEY_USET_TOKEN_VO, new Gson().toJson(token));
        editor.commit();
        cachedToken = token;
        BaseConfig.USER_TOKEN = cachedToken.token;
        BaseConfig.uid = token.id;
    }


    @SuppressLint("WrongConstant")
    public static UserTokenVO loadToken() {
        // Once a value is cached, the preferences are not read again until clearToken nulls the
        // cache.
        if (cachedToken != null) {
            return cachedToken;
        }
        SharedPreferences sharedPreferences = BaseApplication.getAppContext().getSharedPreferences("sugar_session", 32768);
        String tokenJson = sharedPreferences.getString(KEY_USET_TOKEN_VO, "");
        try {
            cachedToken = new Gson().fromJson(tokenJson, UserTokenVO.class);
        } catch (Exception e) {
            // JSON that fails to parse yields an empty UserTokenVO, so callers get an object whose
            // token is null.
            cachedToken = new UserTokenVO();
        }
        // fromJson can also return null, so both checks are needed; USER_TOKEN is left unchanged
        // when no token is present.
        if (cachedToken != null && cachedToken.token != null) {
            BaseConfig.USER_TOKEN = cachedToken.token;
        }
        return cachedToken;
    }

    @SuppressLint("WrongConstant")
    public static void clearToken() {
        BaseConfig.uid = "";
        cachedToken = null;
        BaseConfig.USER_TOKEN = "";
        SharedPreferences.Editor editor = BaseApplication.getAppContext().getSharedPreferences("sugar_session", 32768).edit();
        editor.putString(KEY_USET_TOKEN_VO, "");
        editor.commit();
    }

}
