// Stand-in for NetEase Yidun one-click login's number prefetch callback (com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener).
package com.netease.nis.quicklogin.listener;

public interface QuickLoginPreMobileListener {
  void onGetMobileNumberSuccess(String ydToken, String mobileNumber);

  void onGetMobileNumberError(String ydToken, String msg);
}
