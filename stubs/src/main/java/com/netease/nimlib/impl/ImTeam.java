// Stand-in for the NetEase IM SDK (com.netease.nimlib), which no registry serves in a usable version: only the
// members the app calls, working against the IM relay of the API server stand-in (see impl.ImCore).
package com.netease.nimlib.impl;

import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;
import java.util.ArrayList;
import java.util.List;

/** A team as the relay holds it: name, icon, creator, members and the server's extension text. */
public class ImTeam implements Team {
  String id;
  String name;
  String icon;
  String creator;
  String extServer;
  List<String> members = new ArrayList<>();

  @Override public String getId() { return id; }
  @Override public String getName() { return name; }
  @Override public String getIcon() { return icon; }
  @Override public TeamTypeEnum getType() { return TeamTypeEnum.Advanced; }
  @Override public String getCreator() { return creator; }
  @Override public int getMemberCount() { return members.size(); }
  @Override public boolean isMyTeam() { return members.contains(ImCore.get().account()); }
  @Override public String getExtServer() { return extServer; }

  @Override
  public TeamMessageNotifyTypeEnum getMessageNotifyType() {
    TeamMessageNotifyTypeEnum t = ImCore.get().teamNotify.get(id);
    return t == null ? TeamMessageNotifyTypeEnum.All : t;
  }

  TeamMember member(String account) {
    return new TeamMember() {
      @Override public String getTid() { return id; }
      @Override public String getAccount() { return account; }
      @Override public String getTeamNick() { return null; }
      @Override public boolean isInTeam() { return members.contains(account); }
    };
  }
}
