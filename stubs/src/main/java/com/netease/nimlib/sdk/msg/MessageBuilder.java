// Stand-in for the NetEase IM SDK (com.netease.nimlib), which no registry serves in a usable version: only the
// members the app calls, working against the IM relay of the API server stand-in (see impl.ImCore).
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.impl.ImMessage;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.LocationAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import java.io.File;

/** Makes outgoing messages from this account. */
public class MessageBuilder {
  public static IMMessage createTextMessage(String sessionId, SessionTypeEnum sessionType, String text) {
    ImMessage m = ImMessage.outgoing(sessionId, sessionType, MsgTypeEnum.text);
    m.setContent(text);
    return m;
  }

  public static IMMessage createTipMessage(String sessionId, SessionTypeEnum sessionType) {
    return ImMessage.outgoing(sessionId, sessionType, MsgTypeEnum.tip);
  }

  public static IMMessage createImageMessage(String sessionId, SessionTypeEnum sessionType, File file, String displayName) {
    ImMessage m = ImMessage.outgoing(sessionId, sessionType, MsgTypeEnum.image);
    ImageAttachment a = new ImageAttachment();
    a.setPath(file.getPath());
    a.setDisplayName(displayName);
    m.setAttachment(a);
    return m;
  }

  public static IMMessage createAudioMessage(String sessionId, SessionTypeEnum sessionType, File file, long duration) {
    ImMessage m = ImMessage.outgoing(sessionId, sessionType, MsgTypeEnum.audio);
    AudioAttachment a = new AudioAttachment();
    a.setPath(file.getPath());
    a.setDuration(duration);
    m.setAttachment(a);
    return m;
  }

  public static IMMessage createVideoMessage(String sessionId, SessionTypeEnum sessionType, File file, long duration,
      int width, int height, String displayName) {
    ImMessage m = ImMessage.outgoing(sessionId, sessionType, MsgTypeEnum.video);
    VideoAttachment a = new VideoAttachment();
    a.setPath(file.getPath());
    a.setDuration(duration);
    a.setWidth(width);
    a.setHeight(height);
    a.setDisplayName(displayName);
    m.setAttachment(a);
    return m;
  }

  public static IMMessage createLocationMessage(String sessionId, SessionTypeEnum sessionType, double latitude,
      double longitude, String address) {
    ImMessage m = ImMessage.outgoing(sessionId, sessionType, MsgTypeEnum.location);
    m.setAttachment(new LocationAttachment(latitude, longitude, address));
    return m;
  }

  /** A copy of a message (its kind, text, attachment and extension) from this account to another session. */
  public static IMMessage createForwardMessage(IMMessage message, String sessionId, SessionTypeEnum sessionType) {
    ImMessage m = ImMessage.outgoing(sessionId, sessionType, message.getMsgType());
    m.setContent(message.getContent());
    m.setAttachment(message.getAttachment());
    m.setRemoteExtension(message.getRemoteExtension());
    m.setConfig(message.getConfig());
    m.setPushContent(message.getPushContent());
    return m;
  }

  /** A message that is never sent: a place in a session's history to query from (time 0: the newest end). */
  public static IMMessage createEmptyMessage(String sessionId, SessionTypeEnum sessionType, long time) {
    ImMessage m = ImMessage.outgoing(sessionId, sessionType, MsgTypeEnum.undef);
    m.setTime(time);
    return m;
  }

  public static IMMessage createCustomMessage(String sessionId, SessionTypeEnum sessionType, MsgAttachment attachment) {
    return createCustomMessage(sessionId, sessionType, null, attachment, null);
  }

  public static IMMessage createCustomMessage(String sessionId, SessionTypeEnum sessionType, String content,
      MsgAttachment attachment) {
    return createCustomMessage(sessionId, sessionType, content, attachment, null);
  }

  public static IMMessage createCustomMessage(String sessionId, SessionTypeEnum sessionType, String content,
      MsgAttachment attachment, CustomMessageConfig config) {
    ImMessage m = ImMessage.outgoing(sessionId, sessionType, MsgTypeEnum.custom);
    m.setContent(content);
    m.setAttachment(attachment);
    if (config != null) m.setConfig(config);
    return m;
  }
}
