// Stand-in for the NetEase IM SDK (com.netease.nimlib), which no registry serves in a usable version: only the
// members the app calls, working against the IM relay of the API server stand-in (see impl.ImCore).
package com.netease.nimlib.sdk.msg.model;

import java.io.Serializable;

public class CustomMessageConfig implements Serializable {
  public boolean enableHistory = true;
  public boolean enableRoaming = true;
  public boolean enableSelfSync = true;
  public boolean enablePush = true;
  public boolean enablePushNick = true;
  public boolean enableUnreadCount = true;
  public boolean enableRoute = true;
  public boolean enablePersist = true;
}
