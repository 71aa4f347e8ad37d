// Stand-in for the NetEase IM SDK (com.netease.nimlib), which no registry serves in a usable version: only the
// members the app calls, working against the IM relay of the API server stand-in (see impl.ImCore).
package com.netease.nimlib.sdk.uinfo;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import java.util.List;

public interface UserService {
  NimUserInfo getUserInfo(String account);

  List<NimUserInfo> getUserInfoList(List<String> accounts);

  InvocationFuture<List<NimUserInfo>> fetchUserInfo(List<String> accounts);
}
