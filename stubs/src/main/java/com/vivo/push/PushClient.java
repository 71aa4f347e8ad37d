// Stand-in for vivo push's client (com.vivo.push.PushClient), which no registry serves. It serves vivo devices only,
// as vivo push does. Turning push on answers state 0 and sends a registration id the stand-in makes to the app's
// receivers for com.vivo.pushclient.action.RECEIVE.
package com.vivo.push;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import com.vivo.push.sdk.BasePushMessageReceiver;
import java.util.Locale;
import java.util.UUID;

public class PushClient {
  private static PushClient instance;

  private final Context context;
  private final Handler main = new Handler(Looper.getMainLooper());
  private String regId;

  private PushClient(Context context) {
    this.context = context.getApplicationContext();
  }

  public static synchronized PushClient getInstance(Context context) {
    if (instance == null) {
      instance = new PushClient(context);
    }
    return instance;
  }

  public boolean isSupport() {
    return Build.MANUFACTURER.toLowerCase(Locale.ROOT).contains("vivo");
  }

  public void initialize() {
  }

  public String getRegId() {
    return regId;
  }

  public void turnOnPush(IPushActionListener listener) {
    if (regId == null) {
      regId = UUID.randomUUID().toString().replace("-", "");
    }
    String id = regId;
    main.post(() -> {
      listener.onStateChanged(0);
      Intent intent = new Intent(BasePushMessageReceiver.ACTION_RECEIVE);
      intent.setPackage(context.getPackageName());
      intent.putExtra("regId", id);
      context.sendBroadcast(intent);
    });
  }

  public void turnOffPush(IPushActionListener listener) {
    regId = null;
    main.post(() -> listener.onStateChanged(0));
  }
}
