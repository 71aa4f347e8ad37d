/*
 * Serializable list entry in one of two modes set by the constructor. Type 0 wraps an SDK
 * TeamMember with its TeamUserItemVO. Type 1 carries only an account and a name and is what
 * isAitAll reports. Getters for the other mode's fields return null.
 */
package com.netease.nim.uikit.app.model;

import com.netease.nimlib.sdk.team.model.TeamMember;

import java.io.Serializable;

public class TeamMemberExt implements Serializable {

    private TeamMember teamMember;
    private TeamUserItemVO teamUserItem;
    private String account;
    private String name;
    private int type = 0;

    public TeamMemberExt(TeamMember teamMember, TeamUserItemVO teamUserItem) {
        this.teamMember = teamMember;
        this.teamUserItem = teamUserItem;
        type = 0;
    }

    public TeamMemberExt(String account, String name) {
        type = 1;
        this.account = account;
        this.name = name;
    }

    public boolean isAitAll() {
        return type == 1;
    }


    public TeamMember getTeamMember() {
        return teamMember;
    }

    public TeamUserItemVO getTeamUserItem() {
        return teamUserItem;
    }

    public String getAccount() {
        return account;
    }

    public String getName() {
        return name;
    }
}
