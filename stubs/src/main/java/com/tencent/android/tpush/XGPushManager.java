// Stand-in for Tencent XG push (com.tencent.android.tpush.XGPushManager), which no registry serves. Registering
// answers on the main thread with a device token the stand-in makes (one per process), as XG hands its token to
// onSuccess. No message arrives unless something sends one to XGPushBaseReceiver.
package com.tencent.android.tpush;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.UUID;

public class XGPushManager {
  private static final Handler MAIN = new Handler(Looper.getMainLooper());
  private static String token;

  public static void registerPush(Context context, String account, XGIOperateCallback callback) {
    String deviceToken = token();
    MAIN.post(() -> callback.onSuccess(deviceToken, 0));
  }

  private static synchronized String token() {
    if (token == null) {
      token = UUID.randomUUID().toString().replace("-", "");
    }
    return token;
  }
}
