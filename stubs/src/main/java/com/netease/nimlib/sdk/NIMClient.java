// Stand-in for the NetEase IM SDK (com.netease.nimlib), which no registry serves in a usable version: only the
// members the app calls, working against the IM relay of the API server stand-in (see impl.ImCore).
package com.netease.nimlib.sdk;

import android.content.Context;
import com.netease.nimlib.impl.ImCore;
import com.netease.nimlib.sdk.auth.LoginInfo;

public class NIMClient {
  /** Starts the SDK; with a LoginInfo it logs that account in on its own, as the SDK does. */
  public static void init(Context context, LoginInfo info, SDKOptions options) {
    ImCore.get().init(context, options);
    if (info != null) ImCore.get().login(info);
  }

  @SuppressWarnings("unchecked")
  public static <T> T getService(Class<T> clazz) {
    return (T) ImCore.get().service(clazz);
  }

  public static void toggleNotification(boolean on) {
    ImCore.get().notificationOn = on;
  }

  public static void updateStatusBarNotificationConfig(StatusBarNotificationConfig config) {
    ImCore.get().notificationConfig = config;
  }
}
