// Stand-in for the NetEase IM SDK (com.netease.nimlib), which no registry serves in a usable version: only the
// members the app calls, working against the IM relay of the API server stand-in (see impl.ImCore).
package com.netease.nimlib.sdk;

/** Intent extras the SDK sets on the screen a message notification opens. */
public final class NimIntent {
  /** The notified messages (an ArrayList of IMMessage). */
  public static final String EXTRA_NOTIFY_CONTENT = "com.netease.nim.EXTRA.NOTIFY_CONTENT";

  private NimIntent() {}
}
