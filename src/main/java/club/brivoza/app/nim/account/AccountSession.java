/*
 * Stores the NIM account and token through PreferenceUtils under fixed keys, reading each with an
 * empty string as the default; saveSession writes both and also passes the account to DemoCache.
 */
package club.brivoza.app.nim.account;

import club.brivoza.app.utils.PreferenceUtils;

import com.obvatra.nim.DemoCache;

public class AccountSession {

    public static String getAccount() {
        return (String) PreferenceUtils.getValue("SPKeys_NIM_ACCOUNT", "");
    }

    public static String getToken() {
        return (String) PreferenceUtils.getValue("SPKeys_NIM_TOKEN", "");
    }


    public static void saveSession(String uToken, String ncYxAccount) {
        PreferenceUtils.putValue("SPKeys_NIM_TOKEN", uToken);
        PreferenceUtils.putValue("SPKeys_NIM_ACCOUNT", ncYxAccount);
        DemoCache.setAccount(ncYxAccount);
    }
}
