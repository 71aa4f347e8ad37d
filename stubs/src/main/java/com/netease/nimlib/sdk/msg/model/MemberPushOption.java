// Stand-in for the NetEase IM SDK (com.netease.nimlib), which no registry serves in a usable version: only the
// members the app calls, working against the IM relay of the API server stand-in (see impl.ImCore).
package com.netease.nimlib.sdk.msg.model;

import java.io.Serializable;
import java.util.List;

/** A team message's members to push to past their mute (its @ list; a null list is everyone), and the push's text. */
public class MemberPushOption implements Serializable {
  private boolean forcePush = true;
  private String forcePushContent;
  private List<String> forcePushList;

  public boolean isForcePush() {
    return forcePush;
  }

  public void setForcePush(boolean forcePush) {
    this.forcePush = forcePush;
  }

  public String getForcePushContent() {
    return forcePushContent;
  }

  public void setForcePushContent(String forcePushContent) {
    this.forcePushContent = forcePushContent;
  }

  public List<String> getForcePushList() {
    return forcePushList;
  }

  public void setForcePushList(List<String> forcePushList) {
    this.forcePushList = forcePushList;
  }
}
