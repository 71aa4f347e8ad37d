/*
 * Resolves a contact's alias for the NIM UI kit. The app's memo for the account wins, then a
 * non-empty alias from the NIM friend cache, and otherwise null.
 */
package club.brivoza.app.nim.provider;

import android.text.TextUtils;

import club.brivoza.app.user.UserModule;

import com.netease.nim.uikit.impl.cache.FriendDataCache;
import com.netease.nim.uikit.impl.provider.DefaultContactProvider;
import com.netease.nimlib.sdk.friend.model.Friend;

public class AliasContactProvider extends DefaultContactProvider {

    @Override
    public String getAlias(String account) {
        String alias = UserModule.sharedController().getMemo(account);
        // An empty memo counts as none and falls through to the friend cache.
        if (TextUtils.isEmpty(alias)){
            Friend f = FriendDataCache.getInstance().getFriendByAccount(account);
            if (f != null && !TextUtils.isEmpty(f.getAlias())) {
                return f.getAlias();
            }
            return null;
        }
        return alias;
    }

}
