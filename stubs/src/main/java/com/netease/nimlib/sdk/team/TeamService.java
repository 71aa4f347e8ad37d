// Stand-in for the NetEase IM SDK (com.netease.nimlib), which no registry serves in a usable version: only the
// members the app calls, working against the IM relay of the API server stand-in (see impl.ImCore).
package com.netease.nimlib.sdk.team;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;
import java.util.List;

public interface TeamService {
  InvocationFuture<Team> queryTeam(String teamId);

  Team queryTeamBlock(String teamId);

  InvocationFuture<List<Team>> queryTeamList();

  List<Team> queryTeamListBlock();

  InvocationFuture<List<TeamMember>> queryMemberList(String teamId);

  TeamMember queryTeamMemberBlock(String teamId, String account);

  InvocationFuture<Void> muteTeam(String teamId, TeamMessageNotifyTypeEnum notifyType);
}
