package com.netease.nim.uikit.business.team.helper;

import com.google.gson.Gson;
import com.netease.nim.uikit.app.model.TeamExtInfo;
import com.netease.nimlib.sdk.team.model.Team;

public class TeamHelper {
    /** The kind of chat the server wrote into the team's extension; -1 when it wrote none. */
    public static int getTeamSessionType(Team team) {
        if (team == null || team.getExtServer() == null) return -1;
        try {
            TeamExtInfo info = new Gson().fromJson(team.getExtServer(), TeamExtInfo.class);
            return info == null ? -1 : info.getSessionType();
        } catch (Exception e) {
            return -1;
        }
    }
}
