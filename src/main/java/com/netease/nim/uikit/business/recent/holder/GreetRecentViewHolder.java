/*
 * Recent-contact row whose head-icon step differs from CommonRecentViewHolder. For P2P sessions it
 * looks up the contact's user info, and the app provider picks an icon resource for img_head_icon.
 */
package com.netease.nim.uikit.business.recent.holder;

import android.view.View;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseQuickAdapter;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

public class GreetRecentViewHolder extends CommonRecentViewHolder {


    GreetRecentViewHolder(BaseQuickAdapter adapter) {
        super(adapter);
    }

    @Override
    protected void loadHeadIcon(RecentContact recent, boolean isTeam) {
        // Team rows return early and leave img_head_icon in whatever state it already had.
        if (isTeam) return;
        // Session types other than P2P also fall through without touching the icon.
        if (recent.getSessionType() == SessionTypeEnum.P2P) {
            setUserCert(NimUIKit.getUserInfoProvider().getUserInfo(recent.getContactId()));
        }
    }

    private void setUserCert(UserInfo userInfo) {
        // A missing user, or one that is not a NimUserInfo, cannot be handed to the provider, so
        // the icon is hidden.
        if (userInfo == null || !(userInfo instanceof NimUserInfo)) {
            img_head_icon.setVisibility(View.GONE);
            return;
        }

        int iconRes = NimUIKit.getSugarAppProvider().getUserInfoIconRes((NimUserInfo) userInfo);
        // A resource id of 0 means no icon. For example, a provider result of 0 sets the icon
        // GONE, and a drawable id makes it VISIBLE with that image.
        if (iconRes != 0) {
            img_head_icon.setVisibility(View.VISIBLE);
            img_head_icon.setImageResource(iconRes);
        } else {
            img_head_icon.setVisibility(View.GONE);
        }
    }

}
