// Stand-in for the NetEase IM SDK (com.netease.nimlib), which no registry serves in a usable version: only the
// members the app calls, working against the IM relay of the API server stand-in (see impl.ImCore).
package com.netease.nimlib.sdk.avchat.model;

import com.netease.nimlib.sdk.avchat.constant.AVChatRecordState;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

/** The record of a call left in the chat; calls need a device, so the stand-in never makes one. */
public class AVChatAttachment implements MsgAttachment {
  private AVChatRecordState state;
  private int duration;

  public AVChatRecordState getState() {
    return state;
  }

  public int getDuration() {
    return duration;
  }

  @Override
  public String toJson(boolean send) {
    return "{\"state\":\"" + state + "\",\"duration\":" + duration + "}";
  }
}
