// Stand-in for the NetEase IM SDK (com.netease.nimlib), which no registry serves in a usable version: only the
// members the app calls, working against the IM relay of the API server stand-in (see impl.ImCore).
package com.netease.nimlib.sdk.uinfo;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import java.util.List;

public interface UserServiceObserve {
  /** Users' cards that arrived from the IM server or changed. */
  void observeUserInfoUpdate(Observer<List<NimUserInfo>> observer, boolean register);
}
