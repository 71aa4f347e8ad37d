// Stand-in for the NetEase IM SDK (com.netease.nimlib), which no registry serves in a usable version: only the
// members the app calls, working against the IM relay of the API server stand-in (see impl.ImCore).
package com.netease.nimlib.sdk.msg.constant;

public enum MsgTypeEnum {
  undef(-1), text(0), image(1), audio(2), video(3), location(4), file(6), avchat(7), notification(5), tip(10), robot(11), custom(100);

  private final int value;

  MsgTypeEnum(int value) {
    this.value = value;
  }

  public int getValue() {
    return value;
  }

  public static MsgTypeEnum typeOfValue(int value) {
    for (MsgTypeEnum e : values()) if (e.value == value) return e;
    return values()[0];
  }
}
