// Stand-in for Huawei's HMS Agent (com.huawei.android.hms.agent.HMSAgent), which no registry serves. Connecting
// answers 0; a token request answers 0 and makes a push token (HMS hands the token itself to a push receiver,
// which this app does not have, so the stand-in only logs it); deleting the token answers 0.
package com.huawei.android.hms.agent;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.handler.DeleteTokenHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;
import java.util.UUID;

public final class HMSAgent {
  private static final String TAG = "HMSAgent";
  private static final Handler MAIN = new Handler(Looper.getMainLooper());
  private static Application application;

  private HMSAgent() {
  }

  public static boolean init(Application app) {
    application = app;
    return true;
  }

  public static void connect(Activity activity, ConnectHandler handler) {
    MAIN.post(() -> handler.onConnect(application == null ? -1 : 0));
  }

  public static final class Push {
    private static String token;

    private Push() {
    }

    public static void getToken(GetTokenHandler handler) {
      if (token == null) {
        token = UUID.randomUUID().toString().replace("-", "");
      }
      Log.d(TAG, "push token " + token);
      MAIN.post(() -> handler.onResult(0));
    }

    public static void deleteToken(String pushToken, DeleteTokenHandler handler) {
      token = null;
      MAIN.post(() -> handler.onResult(0));
    }
  }
}
