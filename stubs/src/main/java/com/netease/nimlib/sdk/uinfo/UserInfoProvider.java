// Stand-in for the NetEase IM SDK (com.netease.nimlib), which no registry serves in a usable version: only the
// members the app calls, working against the IM relay of the API server stand-in (see impl.ImCore).
package com.netease.nimlib.sdk.uinfo;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

/** The app's names and avatars, asked by the SDK for notifications. */
public interface UserInfoProvider {
  UserInfo getUserInfo(String account);

  String getDisplayNameForMessageNotifier(String account, String sessionId, SessionTypeEnum sessionType);
}
