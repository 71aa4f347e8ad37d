package com.netease.nim.uikit.impl.provider;

import android.text.TextUtils;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.contact.ContactProvider;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

/** A contact's name: the alias the app gives, else the IM nickname, else the account. */
public class DefaultContactProvider implements ContactProvider {
    @Override
    public String getUserDisplayName(String account) {
        String alias = getAlias(account);
        if (!TextUtils.isEmpty(alias)) return alias;
        UserInfo user = NimUIKit.getUserInfoProvider().getUserInfo(account);
        return user != null && !TextUtils.isEmpty(user.getName()) ? user.getName() : account;
    }

    @Override
    public String getAlias(String account) {
        return null;
    }
}
