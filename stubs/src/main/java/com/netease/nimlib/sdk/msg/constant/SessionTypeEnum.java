// Stand-in for the NetEase IM SDK (com.netease.nimlib), which no registry serves in a usable version: only the
// members the app calls, working against the IM relay of the API server stand-in (see impl.ImCore).
package com.netease.nimlib.sdk.msg.constant;

public enum SessionTypeEnum {
  None(-1), P2P(0), Team(1), System(10001), ChatRoom(10002);

  private final int value;

  SessionTypeEnum(int value) {
    this.value = value;
  }

  public int getValue() {
    return value;
  }

  public static SessionTypeEnum typeOfValue(int value) {
    for (SessionTypeEnum e : values()) if (e.value == value) return e;
    return values()[0];
  }
}
