// Stand-in for the NetEase IM SDK (com.netease.nimlib), which no registry serves in a usable version: only the
// members the app calls, working against the IM relay of the API server stand-in (see impl.ImCore).
package com.netease.nimlib.impl;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MemberPushOption;
import java.util.Map;
import java.util.UUID;

/** A message as the stand-in keeps it. */
public class ImMessage implements IMMessage {
  String uuid = UUID.randomUUID().toString();
  String sessionId;
  SessionTypeEnum sessionType;
  String fromAccount;
  String fromNick;
  MsgTypeEnum msgType;
  MsgStatusEnum status = MsgStatusEnum.draft;
  MsgDirectionEnum direct = MsgDirectionEnum.Out;
  AttachStatusEnum attachStatus = AttachStatusEnum.def;
  String content;
  long time = System.currentTimeMillis();
  long serverId;
  MsgAttachment attachment;
  Map<String, Object> remoteExtension;
  Map<String, Object> localExtension;
  CustomMessageConfig config;
  String pushContent;
  MemberPushOption memberPushOption;
  boolean remoteRead;
  boolean msgAck;

  /** A new message from the logged-in account to a session. */
  public static ImMessage outgoing(String sessionId, SessionTypeEnum sessionType, MsgTypeEnum type) {
    ImMessage m = new ImMessage();
    m.sessionId = sessionId;
    m.sessionType = sessionType;
    m.msgType = type;
    m.fromAccount = ImCore.get().account();
    return m;
  }

  @Override public String getUuid() { return uuid; }
  @Override public boolean isTheSame(IMMessage message) { return message != null && uuid.equals(message.getUuid()); }
  @Override public String getSessionId() { return sessionId; }
  @Override public SessionTypeEnum getSessionType() { return sessionType; }
  @Override public String getFromAccount() { return fromAccount; }
  @Override public void setFromAccount(String account) { fromAccount = account; }
  @Override public String getFromNick() { return fromNick; }
  @Override public MsgTypeEnum getMsgType() { return msgType; }
  @Override public MsgStatusEnum getStatus() { return status; }
  @Override public void setStatus(MsgStatusEnum status) { this.status = status; }
  @Override public MsgDirectionEnum getDirect() { return direct; }
  @Override public void setDirect(MsgDirectionEnum direct) { this.direct = direct; }
  @Override public String getContent() { return content; }
  @Override public void setContent(String content) { this.content = content; }
  @Override public long getTime() { return time; }
  @Override public long getServerId() { return serverId; }
  @Override public MsgAttachment getAttachment() { return attachment; }
  @Override public void setAttachment(MsgAttachment attachment) { this.attachment = attachment; }
  @Override public AttachStatusEnum getAttachStatus() { return attachStatus; }
  @Override public void setAttachStatus(AttachStatusEnum status) { attachStatus = status; }
  @Override public Map<String, Object> getRemoteExtension() { return remoteExtension; }
  @Override public void setRemoteExtension(Map<String, Object> ext) { remoteExtension = ext; }
  @Override public Map<String, Object> getLocalExtension() { return localExtension; }
  @Override public void setLocalExtension(Map<String, Object> ext) { localExtension = ext; }
  @Override public CustomMessageConfig getConfig() { return config; }
  @Override public void setConfig(CustomMessageConfig config) { this.config = config; }
  @Override public String getPushContent() { return pushContent; }
  @Override public void setPushContent(String pushContent) { this.pushContent = pushContent; }
  @Override public MemberPushOption getMemberPushOption() { return memberPushOption; }
  @Override public void setMemberPushOption(MemberPushOption option) { memberPushOption = option; }
  @Override public boolean isRemoteRead() { return remoteRead; }
  @Override public void setMsgAck() { msgAck = true; }
  @Override public boolean needMsgAck() { return msgAck; }

  public void setTime(long time) {
    this.time = time;
  }

  boolean countsUnread() {
    return config == null || config.enableUnreadCount;
  }
}
