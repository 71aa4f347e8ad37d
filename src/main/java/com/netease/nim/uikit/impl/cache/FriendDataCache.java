package com.netease.nim.uikit.impl.cache;

import com.netease.nimlib.sdk.friend.model.Friend;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Friends of the logged-in account by IM account; the app keeps no IM friends, so it stays empty until filled. */
public class FriendDataCache {
    private static final FriendDataCache INSTANCE = new FriendDataCache();
    private final Map<String, Friend> friends = new ConcurrentHashMap<>();

    public static FriendDataCache getInstance() {
        return INSTANCE;
    }

    public Friend getFriendByAccount(String account) {
        return account == null ? null : friends.get(account);
    }
}
