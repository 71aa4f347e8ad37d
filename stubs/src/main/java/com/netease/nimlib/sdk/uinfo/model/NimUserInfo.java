// Stand-in for the NetEase IM SDK (com.netease.nimlib), which no registry serves in a usable version: only the
// members the app calls, working against the IM relay of the API server stand-in (see impl.ImCore).
package com.netease.nimlib.sdk.uinfo.model;

import com.netease.nimlib.sdk.uinfo.constant.GenderEnum;
import java.util.Map;

public interface NimUserInfo extends UserInfo {
  GenderEnum getGenderEnum();

  String getSignature();

  String getExtension();

  Map<String, Object> getExtensionMap();
}
