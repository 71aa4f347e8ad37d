// Stand-in for the NetEase IM SDK (com.netease.nimlib), which no registry serves in a usable version: only the
// members the app calls, working against the IM relay of the API server stand-in (see impl.ImCore).
package com.netease.nimlib.impl;

import com.google.gson.Gson;
import com.netease.nimlib.sdk.uinfo.constant.GenderEnum;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import java.util.Map;

/** A user's card as the relay holds it. */
public class ImUser implements NimUserInfo {
  String account;
  String name;
  String avatar;
  int gender;
  String signature;
  String extension;

  @Override public String getAccount() { return account; }
  @Override public String getName() { return name; }
  @Override public String getAvatar() { return avatar; }
  @Override public GenderEnum getGenderEnum() { return GenderEnum.genderOfValue(gender); }
  @Override public String getSignature() { return signature; }
  @Override public String getExtension() { return extension; }

  @SuppressWarnings("unchecked")
  @Override
  public Map<String, Object> getExtensionMap() {
    return extension == null || extension.isEmpty() ? null : new Gson().fromJson(extension, Map.class);
  }
}
