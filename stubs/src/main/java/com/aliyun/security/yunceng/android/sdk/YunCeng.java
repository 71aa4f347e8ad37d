// Stand-in for Aliyun YunCeng's device-risk SDK (com.aliyun.security.yunceng.android.sdk.YunCeng), which no registry
// serves. initEx answers 0 and makes this device's session token; GetSession hands it out (0) once initialised,
// and answers a non-zero code before that, as the SDK does.
package com.aliyun.security.yunceng.android.sdk;

import java.util.UUID;

public class YunCeng {
  private static final int ERROR_NOT_INITIALISED = -1;
  private static String session;

  public static synchronized int initEx(String appKey, String token) {
    if (session == null) {
      session = UUID.randomUUID().toString().replace("-", "");
    }
    return 0;
  }

  public static synchronized int GetSession(StringBuffer sessionOut) {
    if (session == null) {
      return ERROR_NOT_INITIALISED;
    }
    sessionOut.append(session);
    return 0;
  }
}
