// Stand-in for the NetEase IM SDK (com.netease.nimlib), which no registry serves in a usable version: only the
// members the app calls, working against the IM relay of the API server stand-in (see impl.ImCore).
package com.netease.nimlib.sdk.msg.constant;

public enum MsgDirectionEnum {
  Out(0), In(1);

  private final int value;

  MsgDirectionEnum(int value) {
    this.value = value;
  }

  public int getValue() {
    return value;
  }

  public static MsgDirectionEnum typeOfValue(int value) {
    for (MsgDirectionEnum e : values()) if (e.value == value) return e;
    return values()[0];
  }
}
