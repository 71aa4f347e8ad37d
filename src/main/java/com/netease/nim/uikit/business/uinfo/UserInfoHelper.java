package com.netease.nim.uikit.business.uinfo;

import android.text.TextUtils;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.app.model.GroupUserVO;
import com.netease.nim.uikit.business.team.helper.TeamHelper;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;

public class UserInfoHelper {
    /** The title of a chat: 我的电脑 for oneself, the contact's name, an alias chat's other member, or the team's name. */
    public static String getUserTitleName(String id, SessionTypeEnum sessionType) {
        if (sessionType == SessionTypeEnum.P2P) {
            return id != null && id.equals(NimUIKit.getAccount()) ? "我的电脑" : getUserDisplayName(id);
        }
        if (sessionType == SessionTypeEnum.Team) {
            Team team = NimUIKit.getTeamProvider().getTeamById(id);
            GroupUserVO other = TeamHelper.getOtherMember(team);
            if (other != null) return other.getShowName();
            return team == null || TextUtils.isEmpty(team.getName()) ? id : team.getName();
        }
        return id;
    }

    public static String getUserDisplayName(String account) {
        return NimUIKit.getContactProvider().getUserDisplayName(account);
    }
}
