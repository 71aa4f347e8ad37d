// Stand-in for the NetEase IM SDK (com.netease.nimlib), which no registry serves in a usable version: only the
// members the app calls, working against the IM relay of the API server stand-in (see impl.ImCore).
package com.netease.nimlib.sdk.msg.constant;

public enum AttachStatusEnum {
  def(0), transferring(1), transferred(2), fail(3);

  private final int value;

  AttachStatusEnum(int value) {
    this.value = value;
  }

  public int getValue() {
    return value;
  }

  public static AttachStatusEnum typeOfValue(int value) {
    for (AttachStatusEnum e : values()) if (e.value == value) return e;
    return values()[0];
  }
}
