// Stand-in for the NetEase IM SDK (com.netease.nimlib), which no registry serves in a usable version: only the
// members the app calls, working against the IM relay of the API server stand-in (see impl.ImCore).
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.msg.model.IMMessage;

public interface MessageNotifierCustomization {
  String makeNotifyContent(String nick, IMMessage message);

  String makeTicker(String nick, IMMessage message);

  /** The tip shown for a recalled message. */
  String makeRevokeMsgTip(String revokeAccount, IMMessage item);
}
