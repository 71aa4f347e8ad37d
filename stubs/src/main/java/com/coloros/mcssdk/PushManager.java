// Stand-in for OPPO push's manager (com.coloros.mcssdk.PushManager), which no registry serves. It serves OPPO
// (ColorOS) devices only, as OPPO push does. Registering answers code 0 with a register id the stand-in makes.
package com.coloros.mcssdk;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import com.coloros.mcssdk.callback.PushAdapter;
import java.util.Locale;
import java.util.UUID;

public class PushManager {
  private static final PushManager INSTANCE = new PushManager();

  private final Handler main = new Handler(Looper.getMainLooper());
  private PushAdapter callback;
  private String registerId;

  public static PushManager getInstance() {
    return INSTANCE;
  }

  public static boolean isSupportPush(Context context) {
    String maker = Build.MANUFACTURER.toLowerCase(Locale.ROOT);
    return maker.contains("oppo") || maker.contains("realme") || maker.contains("oneplus");
  }

  public void register(Context context, String appKey, String appSecret, PushAdapter callback) {
    this.callback = callback;
    if (registerId == null) {
      registerId = UUID.randomUUID().toString().replace("-", "");
    }
    String id = registerId;
    main.post(() -> callback.onRegister(0, id));
  }

  public void unRegister() {
    registerId = null;
    PushAdapter cb = callback;
    if (cb != null) {
      main.post(() -> cb.onUnRegister(0));
    }
  }

  /** Push is never paused by this stand-in, so resuming changes nothing. */
  public void resumePush() {
  }
}
