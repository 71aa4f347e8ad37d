package com.netease.nim.uikit.business.team.helper;

import com.google.gson.Gson;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.app.model.GroupUserVO;
import com.netease.nim.uikit.app.model.TeamExtInfo;
import com.netease.nimlib.sdk.team.model.Team;

public class TeamHelper {
    /** What the server wrote into the team's extension (an alias chat's card: its kind and two members), or null. */
    public static TeamExtInfo getExtInfo(Team team) {
        if (team == null || team.getExtServer() == null) return null;
        try {
            return new Gson().fromJson(team.getExtServer(), TeamExtInfo.class);
        } catch (Exception e) {
            return null;
        }
    }

    /** The kind of chat the server wrote into the team's extension; -1 when it wrote none. */
    public static int getTeamSessionType(Team team) {
        TeamExtInfo info = getExtInfo(team);
        return info == null ? -1 : info.getSessionType();
    }

    /** In an alias chat, the member of this account as the chat shows her (by the alias she wears); else null. */
    public static GroupUserVO getMember(Team team, String account) {
        TeamExtInfo info = getExtInfo(team);
        return info == null || account == null ? null : info.getThisUser(account);
    }

    /** In an alias chat, its other member (not the account logged in); else null. */
    public static GroupUserVO getOtherMember(Team team) {
        TeamExtInfo info = getExtInfo(team);
        return info == null ? null : info.getOtherUser(NimUIKit.getAccount());
    }
}
