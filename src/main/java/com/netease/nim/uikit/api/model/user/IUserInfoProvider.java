package com.netease.nim.uikit.api.model.user;

import com.netease.nim.uikit.api.model.SimpleCallback;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

/** Users' names and avatars for the kit's screens. */
public interface IUserInfoProvider<T extends UserInfo> {
    T getUserInfo(String account);

    void getUserInfoAsync(String account, SimpleCallback<T> callback);
}
