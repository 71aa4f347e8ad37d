// Stand-in for the NetEase IM SDK (com.netease.nimlib), which no registry serves in a usable version: only the
// members the app calls, working against the IM relay of the API server stand-in (see impl.ImCore).
package com.netease.nimlib.sdk.msg.attachment;

/** The attachment of a team notification message. */
public class NotificationAttachment implements MsgAttachment {
  @Override
  public String toJson(boolean send) {
    return "{}";
  }
}
