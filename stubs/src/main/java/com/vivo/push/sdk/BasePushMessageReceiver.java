// Stand-in for vivo push's receiver base (com.vivo.push.sdk.BasePushMessageReceiver). vivo push delivers to the
// app's receivers for com.vivo.pushclient.action.RECEIVE: a registration id (extra "regId") or a clicked
// notification (extra "notification"). Nothing arrives unless something sends one.
package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import com.vivo.push.model.UPSNotificationMessage;

public abstract class BasePushMessageReceiver extends BroadcastReceiver {
  public static final String ACTION_RECEIVE = "com.vivo.pushclient.action.RECEIVE";

  @Override
  public void onReceive(Context context, Intent intent) {
    String regId = intent.getStringExtra("regId");
    if (regId != null) {
      onReceiveRegId(context, regId);
    }
    Object notification = intent.getSerializableExtra("notification");
    if (notification instanceof UPSNotificationMessage) {
      onNotificationMessageClicked(context, (UPSNotificationMessage) notification);
    }
  }

  public abstract void onReceiveRegId(Context context, String regId);

  public abstract void onNotificationMessageClicked(Context context, UPSNotificationMessage message);
}
