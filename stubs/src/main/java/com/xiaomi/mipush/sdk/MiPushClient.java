// Stand-in for Xiaomi MiPush's client (com.xiaomi.mipush.sdk.MiPushClient), which no registry serves. Registering
// answers with a registration id the stand-in makes, sent as a "register" command result to the app's
// RECEIVE_MESSAGE receivers; unregistering answers an "unregister" result the same way.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public abstract class MiPushClient {
  static final String COMMAND_REGISTER = "register";
  static final String COMMAND_UNREGISTER = "unregister";

  private static String regId;

  public static void registerPush(Context context, String appId, String appKey) {
    if (regId == null) {
      regId = UUID.randomUUID().toString().replace("-", "");
    }
    Logger.log("register app " + appId + ": regId " + regId);
    sendCommand(context, COMMAND_REGISTER, Collections.singletonList(regId));
  }

  public static void unregisterPush(Context context) {
    regId = null;
    sendCommand(context, COMMAND_UNREGISTER, Collections.<String>emptyList());
  }

  private static void sendCommand(Context context, String command, List<String> args) {
    Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE);
    intent.setPackage(context.getPackageName());
    intent.putExtra("command", new MiPushCommandMessage(command, 0L, args));
    context.sendBroadcast(intent);
  }
}
