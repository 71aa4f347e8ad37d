// Stand-in for the NetEase IM SDK (com.netease.nimlib), which no registry serves in a usable version: only the
// members the app calls, working against the IM relay of the API server stand-in (see impl.ImCore).
package com.netease.nimlib.sdk.team.constant;

public enum TeamMessageNotifyTypeEnum {
  All,
  Manager,
  Mute
}
