/*
 * Keeps the logged-in user's token object both in memory and as Gson JSON in a SharedPreferences
 * file, and mirrors its token string into BaseConfig.USER_TOKEN. Writes update both copies. Reads
 * return the in-memory copy and parse the stored JSON only when that copy is null. clear empties
 * the memory copy, the stored string and the shared token.
 */
package club.brivoza.app.session;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;

import club.brivoza.app.session.model.entity.UserTokenVO;

import com.ch.base.BaseApplication;
import com.ch.base.BaseConfig;
import com.google.gson.Gson;

/**
 * 用户数据缓存管理类
 */
public class UserEntityKeeper {

    private static final String PREFERENCES_NAME = "sugar_session";
    private static final String KEY_USET_TOKEN_VO = "KEY_USET_TOKEN_VO";

    private static UserTokenVO mUserTokenVO;

    /**
     * 保存 UserTokenVO
     *
     * @param userEntity userEntity
     */
    @SuppressLint("WrongConstant")
    public static void writeAccessToken(UserTokenVO userEntity) {
        // A null argument is ignored, leaving any previous session in place.
        if (userEntity != null) {
            SharedPreferences pref = BaseApplication.getAppContext()
                    .getSharedPreferences(PREFERENCES_NAME, 32768);
            SharedPreferences.Editor editor = pref.edit();
            String userTokenVoJson = new Gson().toJson(userEntity);

            editor.putString(KEY_USET_TOKEN_VO, userTokenVoJson);
            // commit writes synchronously, so the JSON is saved before the in-memory copy and
            // BaseConfig.USER_TOKEN change and before the caller continues.
            editor.commit();

            mUserTokenVO = userEntity;
            BaseConfig.USER_TOKEN = mUserTokenVO.token;
        }
    }

    /**
     * 读取 UserTokenVO
     */
    @SuppressLint("WrongConstant")
    public static UserTokenVO readAccessToken() {
        if (mUserTokenVO != null) {
            return mUserTokenVO;
        } else {
            SharedPreferences pref = BaseApplication.getAppContext()
                    .getSharedPreferences(PREFERENCES_NAME, 32768);
            String userTokenVoJson = pref.getString(KEY_USET_TOKEN_VO, "");
            try {
                // Before any write or after clear, the stored value is the empty string, which
                // Gson parses to null, so the next read tries again. Malformed JSON instead caches
                // a new UserTokenVO that later reads return without reparsing.
                mUserTokenVO = new Gson().fromJson(userTokenVoJson, UserTokenVO.class);
            } catch (Exception e) {
                mUserTokenVO = new UserTokenVO();
            }
            if (mUserTokenVO != null && mUserTokenVO.token != null) {
                BaseConfig.USER_TOKEN = mUserTokenVO.token;
            }
            return mUserTokenVO;
        }
    }

    /**
     * 清空 UserTokenVO
     */
    @SuppressLint("WrongConstant")
    public static void clear() {
        mUserTokenVO = null;
        BaseConfig.USER_TOKEN = "";
        SharedPreferences pref = BaseApplication.getAppContext()
                .getSharedPreferences(PREFERENCES_NAME, 32768);
        SharedPreferences.Editor editor = pref.edit();
        // Storing an empty string rather than removing the key still reads back as null through
        // Gson, as readAccessToken expects.
        editor.putString(KEY_USET_TOKEN_VO, "");
        editor.commit();
    }

}
