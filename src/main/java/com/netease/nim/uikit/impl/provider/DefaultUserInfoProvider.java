package com.netease.nim.uikit.impl.provider;

import com.netease.nim.uikit.api.model.SimpleCallback;
import com.netease.nim.uikit.api.model.user.IUserInfoProvider;
import com.netease.nim.uikit.impl.cache.NimUserInfoCache;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

/** Users from the IM SDK's cache; a miss asks the IM server. */
public class DefaultUserInfoProvider implements IUserInfoProvider<UserInfo> {
    @Override
    public UserInfo getUserInfo(String account) {
        UserInfo user = NimUserInfoCache.getInstance().getUserInfo(account);
        if (user == null) NimUserInfoCache.getInstance().getUserInfoFromRemote(account, null);
        return user;
    }

    @Override
    public void getUserInfoAsync(String account, final SimpleCallback<UserInfo> callback) {
        UserInfo user = NimUserInfoCache.getInstance().getUserInfo(account);
        if (user != null) {
            callback.onResult(true, user, 200);
            return;
        }
        NimUserInfoCache.getInstance().getUserInfoFromRemote(account, new SimpleCallback<NimUserInfo>() {
            @Override
            public void onResult(boolean success, NimUserInfo result, int code) {
                callback.onResult(success, result, code);
            }
        });
    }
}
