// Stand-in for the NetEase IM SDK (com.netease.nimlib), which no registry serves in a usable version: only the
// members the app calls, working against the IM relay of the API server stand-in (see impl.ImCore).
package com.netease.nimlib.sdk.team.model;

import com.netease.nimlib.sdk.msg.model.IMMessage;

/** Asked for each received message; true keeps it out of the store and the observers. */
public interface IMMessageFilter {
  boolean shouldIgnore(IMMessage message);
}
