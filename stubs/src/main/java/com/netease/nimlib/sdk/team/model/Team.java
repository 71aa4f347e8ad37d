// Stand-in for the NetEase IM SDK (com.netease.nimlib), which no registry serves in a usable version: only the
// members the app calls, working against the IM relay of the API server stand-in (see impl.ImCore).
package com.netease.nimlib.sdk.team.model;

import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import java.io.Serializable;

public interface Team extends Serializable {
  String getId();

  String getName();

  String getIcon();

  TeamTypeEnum getType();

  String getCreator();

  int getMemberCount();

  boolean isMyTeam();

  String getExtServer();

  TeamMessageNotifyTypeEnum getMessageNotifyType();
}
