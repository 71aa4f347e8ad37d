// Stand-in for the NetEase IM SDK (com.netease.nimlib), which no registry serves in a usable version: only the
// members the app calls, working against the IM relay of the API server stand-in (see impl.ImCore).
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import java.io.Serializable;
import java.util.Map;

public interface IMMessage extends Serializable {
  String getUuid();

  boolean isTheSame(IMMessage message);

  String getSessionId();

  SessionTypeEnum getSessionType();

  String getFromAccount();

  void setFromAccount(String account);

  String getFromNick();

  MsgTypeEnum getMsgType();

  MsgStatusEnum getStatus();

  void setStatus(MsgStatusEnum status);

  MsgDirectionEnum getDirect();

  void setDirect(MsgDirectionEnum direct);

  String getContent();

  void setContent(String content);

  long getTime();

  long getServerId();

  MsgAttachment getAttachment();

  void setAttachment(MsgAttachment attachment);

  AttachStatusEnum getAttachStatus();

  void setAttachStatus(AttachStatusEnum status);

  Map<String, Object> getRemoteExtension();

  void setRemoteExtension(Map<String, Object> remoteExtension);

  Map<String, Object> getLocalExtension();

  void setLocalExtension(Map<String, Object> localExtension);

  CustomMessageConfig getConfig();

  void setConfig(CustomMessageConfig config);

  String getPushContent();

  void setPushContent(String pushContent);

  MemberPushOption getMemberPushOption();

  void setMemberPushOption(MemberPushOption option);

  boolean isRemoteRead();

  void setMsgAck();

  boolean needMsgAck();
}
