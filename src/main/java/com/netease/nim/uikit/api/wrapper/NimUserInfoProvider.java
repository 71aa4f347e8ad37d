package com.netease.nim.uikit.api.wrapper;

import android.content.Context;
import android.text.TextUtils;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.uinfo.UserInfoProvider;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

/** What the SDK asks the app for its notifications: a user's card and the sender's name. */
public class NimUserInfoProvider implements UserInfoProvider {
    protected final Context context;

    public NimUserInfoProvider(Context context) {
        this.context = context;
    }

    @Override
    public UserInfo getUserInfo(String account) {
        return NimUIKit.getUserInfoProvider().getUserInfo(account);
    }

    /** The sender's name in a team's notification; P2P notifications leave it to the SDK (null). */
    @Override
    public String getDisplayNameForMessageNotifier(String account, String sessionId, SessionTypeEnum sessionType) {
        if (sessionType != SessionTypeEnum.Team) return null;
        String name = UserInfoHelper.getUserDisplayName(account);
        return TextUtils.isEmpty(name) ? null : name;
    }
}
