/*
 * Persists the chat account name and token in shared preferences through SpUtil, returning an
 * empty string for either when nothing is saved, and copies a saved account into DemoCache.
 */
package club.brivoza.app.nim.account;

import club.brivoza.app.common.Constants;
import club.brivoza.app.utils.SpUtil;

import com.obvatra.nim.DemoCache;

public final class AccountStore {

    public static String getAccount() {
        return (String) SpUtil.get(Constants.PreferenceKeys.NIM_ACCOUNT, "");
    }

    public static String getToken() {
        return (String) SpUtil.get(Constants.PreferenceKeys.NIM_TOKEN, "");
    }

    /**
     * The token comes first in the argument list; DemoCache is updated after both preference
     * writes, so it matches what storage holds.
     */
    public static void saveAccount(String token, String account) {
        SpUtil.put(Constants.PreferenceKeys.NIM_TOKEN, token);
        SpUtil.put(Constants.PreferenceKeys.NIM_ACCOUNT, account);
        DemoCache.setAccount(account);
    }
    
}
