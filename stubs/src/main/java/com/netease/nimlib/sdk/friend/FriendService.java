// Stand-in for the NetEase IM SDK (com.netease.nimlib), which no registry serves in a usable version: only the
// members the app calls, working against the IM relay of the API server stand-in (see impl.ImCore).
package com.netease.nimlib.sdk.friend;

import com.netease.nimlib.sdk.InvocationFuture;
import java.util.List;

public interface FriendService {
  InvocationFuture<Void> addToBlackList(String account);

  InvocationFuture<Void> removeFromBlackList(String account);

  boolean isInBlackList(String account);

  List<String> getBlackList();

  InvocationFuture<Void> setMessageNotify(String account, boolean notify);

  boolean isNeedMessageNotify(String account);

  List<String> getFriendAccounts();
}
