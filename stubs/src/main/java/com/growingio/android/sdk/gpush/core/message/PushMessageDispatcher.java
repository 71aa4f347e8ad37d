// Stand-in for GrowingIO GPush's message dispatcher (com.growingio.android.sdk.gpush.core.message.PushMessageDispatcher):
// a clicked notification (type 3) opens the app at its launcher.
package com.growingio.android.sdk.gpush.core.message;

import android.content.Context;
import android.content.Intent;
import com.growingio.android.sdk.common.log.Logger;

public final class PushMessageDispatcher {
  private static final String TAG = "PushMessageDispatcher";
  private static final int TYPE_CLICKED = 3;

  private PushMessageDispatcher() {
  }

  public static void dispatch(Context context, OriginalPushMessage message) {
    Logger.d(TAG, "message " + message);
    if (message.getMessageType() != TYPE_CLICKED) {
      return;
    }
    Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    if (launch != null) {
      launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(launch);
    }
  }
}
