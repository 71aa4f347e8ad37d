// Stand-in for Xiaomi MiPush's receiver base (com.xiaomi.mipush.sdk.PushMessageReceiver). MiPush delivers to the
// app's receivers for RECEIVE_MESSAGE: a command result (extra "command"), or a message (extra "message") with
// its event in extra "event": "passThrough", "arrived" or "clicked". Nothing arrives unless something sends one.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
  public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";

  @Override
  public void onReceive(Context context, Intent intent) {
    Object command = intent.getSerializableExtra("command");
    if (command instanceof MiPushCommandMessage) {
      MiPushCommandMessage result = (MiPushCommandMessage) command;
      if (MiPushClient.COMMAND_REGISTER.equals(result.getCommand())) {
        onReceiveRegisterResult(context, result);
      }
      onCommandResult(context, result);
    }
    Object message = intent.getSerializableExtra("message");
    if (message instanceof MiPushMessage) {
      String event = intent.getStringExtra("event");
      if ("clicked".equals(event)) {
        onNotificationMessageClicked(context, (MiPushMessage) message);
      } else if ("arrived".equals(event)) {
        onNotificationMessageArrived(context, (MiPushMessage) message);
      } else {
        onReceivePassThroughMessage(context, (MiPushMessage) message);
      }
    }
  }

  public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
  }

  public void onNotificationMessageClicked(Context context, MiPushMessage message) {
  }

  public void onNotificationMessageArrived(Context context, MiPushMessage message) {
  }

  public void onCommandResult(Context context, MiPushCommandMessage message) {
  }

  public void onReceiveMessage(Context context, MiPushMessage message) {
  }

  public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
  }

  public void onRequirePermissions(Context context, String[] permissions) {
  }
}
