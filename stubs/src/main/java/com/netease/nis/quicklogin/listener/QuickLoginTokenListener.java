// Stand-in for NetEase Yidun one-click login's token callback (com.netease.nis.quicklogin.listener.QuickLoginTokenListener).
package com.netease.nis.quicklogin.listener;

public interface QuickLoginTokenListener {
  void onGetTokenSuccess(String ydToken, String accessCode);

  void onGetTokenError(String ydToken, String msg);
}
