/*
 * Resolves a contact's alias from the user module's memo first, then from the friend alias in the
 * cached friend list, and returns null when neither gives a non-empty value.
 */
package club.brivoza.app.nim.provider;

import android.text.TextUtils;

import club.brivoza.app.user.UserModule;

import com.netease.nim.uikit.impl.cache.FriendDataCache;
import com.netease.nim.uikit.impl.provider.DefaultContactProvider;
import com.netease.nimlib.sdk.friend.model.Friend;

public final class ContactProvider extends DefaultContactProvider {

    @Override
    public String getAlias(String account) {
        // A null or empty memo falls through to the friend cache.
        final String friendNickname = UserModule.sharedController().getMemo(account);
        if (TextUtils.isEmpty(friendNickname)) {
            Friend friend = FriendDataCache.getInstance().getFriendByAccount(account);
            // Both a non-friend and a friend without an alias give null rather than an empty
            // string.
            if (friend == null || TextUtils.isEmpty(friend.getAlias())) {
                return null;
            }
            return friend.getAlias();
        }

        return friendNickname;
    }

}
