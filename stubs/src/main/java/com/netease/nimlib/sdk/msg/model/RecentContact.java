// Stand-in for the NetEase IM SDK (com.netease.nimlib), which no registry serves in a usable version: only the
// members the app calls, working against the IM relay of the API server stand-in (see impl.ImCore).
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import java.util.Map;

public interface RecentContact {
  String getContactId();

  String getFromAccount();

  String getFromNick();

  SessionTypeEnum getSessionType();

  String getRecentMessageId();

  MsgTypeEnum getMsgType();

  MsgStatusEnum getMsgStatus();

  int getUnreadCount();

  String getContent();

  long getTime();

  MsgAttachment getAttachment();

  void setTag(long tag);

  long getTag();

  Map<String, Object> getExtension();

  void setExtension(Map<String, Object> extension);
}
