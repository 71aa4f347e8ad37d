/*
 * Stores the NIM account and token in shared preferences, mirroring the account into DemoCache on
 * save.
 */
package club.brivoza.app.nim.config.preference;

import club.brivoza.app.common.Constants;
import club.brivoza.app.utils.SharedPreferenceUtil;

import com.obvatra.nim.DemoCache;

public class NimPreferences {

    public static String getUserAccount() {
        // Falls back to "" when nothing is stored; the cast throws ClassCastException if a
        // non-String value sits under the key.
        return (String) SharedPreferenceUtil.getValueByKey(Constants.SPKeys.NIM_ACCOUNT, "");
    }

    public static String getUserToken() {
        return (String) SharedPreferenceUtil.getValueByKey(Constants.SPKeys.NIM_TOKEN, "");
    }

    public static void saveUser(String token, String account) {
        SharedPreferenceUtil.addConfigInfo(Constants.SPKeys.NIM_TOKEN, token);
        SharedPreferenceUtil.addConfigInfo(Constants.SPKeys.NIM_ACCOUNT, account);
        DemoCache.setAccount(account);
    }

}
