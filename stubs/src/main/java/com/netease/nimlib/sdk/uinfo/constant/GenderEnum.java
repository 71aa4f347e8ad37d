// Stand-in for the NetEase IM SDK (com.netease.nimlib), which no registry serves in a usable version: only the
// members the app calls, working against the IM relay of the API server stand-in (see impl.ImCore).
package com.netease.nimlib.sdk.uinfo.constant;

public enum GenderEnum {
  UNKNOWN(0),
  MALE(1),
  FEMALE(2);

  private final int value;

  GenderEnum(int value) {
    this.value = value;
  }

  public Integer getValue() {
    return value;
  }

  public static GenderEnum genderOfValue(Integer value) {
    for (GenderEnum g : values()) if (value != null && g.value == value) return g;
    return UNKNOWN;
  }
}
