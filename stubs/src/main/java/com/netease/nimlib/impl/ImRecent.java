// Stand-in for the NetEase IM SDK (com.netease.nimlib), which no registry serves in a usable version: only the
// members the app calls, working against the IM relay of the API server stand-in (see impl.ImCore).
package com.netease.nimlib.impl;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import java.util.Map;

/** A session in the recent list: its last message and unread count. */
public class ImRecent implements RecentContact {
  final String contactId;
  final SessionTypeEnum sessionType;
  ImMessage last;
  int unread;
  long tag;
  long time;
  Map<String, Object> extension;

  ImRecent(String contactId, SessionTypeEnum sessionType) {
    this.contactId = contactId;
    this.sessionType = sessionType;
  }

  static String key(String contactId, SessionTypeEnum type) {
    return type + "/" + contactId;
  }

  @Override public String getContactId() { return contactId; }
  @Override public String getFromAccount() { return last == null ? null : last.fromAccount; }
  @Override public String getFromNick() { return last == null ? null : last.fromNick; }
  @Override public SessionTypeEnum getSessionType() { return sessionType; }
  @Override public String getRecentMessageId() { return last == null ? null : last.uuid; }
  @Override public MsgTypeEnum getMsgType() { return last == null ? MsgTypeEnum.undef : last.msgType; }
  @Override public MsgStatusEnum getMsgStatus() { return last == null ? MsgStatusEnum.success : last.status; }
  @Override public int getUnreadCount() { return unread; }
  @Override public String getContent() { return last == null ? "" : last.content; }
  @Override public long getTime() { return last == null ? time : last.time; }
  @Override public MsgAttachment getAttachment() { return last == null ? null : last.attachment; }
  @Override public void setTag(long tag) { this.tag = tag; }
  @Override public long getTag() { return tag; }
  @Override public Map<String, Object> getExtension() { return extension; }
  @Override public void setExtension(Map<String, Object> extension) { this.extension = extension; }
}
