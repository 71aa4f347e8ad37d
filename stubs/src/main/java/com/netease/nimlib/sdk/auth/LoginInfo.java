// Stand-in for the NetEase IM SDK (com.netease.nimlib), which no registry serves in a usable version: only the
// members the app calls, working against the IM relay of the API server stand-in (see impl.ImCore).
package com.netease.nimlib.sdk.auth;

import java.io.Serializable;

public class LoginInfo implements Serializable {
  private final String account;
  private final String token;

  public LoginInfo(String account, String token) {
    this.account = account;
    this.token = token;
  }

  public String getAccount() {
    return account;
  }

  public String getToken() {
    return token;
  }
}
