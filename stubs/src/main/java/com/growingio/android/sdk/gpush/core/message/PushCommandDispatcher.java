// Stand-in for GrowingIO GPush's command dispatcher (com.growingio.android.sdk.gpush.core.message.PushCommandDispatcher).
// The SDK reports registration ids to GrowingIO's servers; there are none here, so the results are logged.
package com.growingio.android.sdk.gpush.core.message;

import android.content.Context;
import com.growingio.android.sdk.common.log.Logger;
import com.growingio.android.sdk.gpush.core.PushChannel;

public final class PushCommandDispatcher {
  private static final String TAG = "PushCommandDispatcher";

  private PushCommandDispatcher() {
  }

  public static void dispatch(Context context, GPushCommand command) {
    Logger.d(TAG, "command " + command);
  }

  public static void dispatchUnregisterCommand(Context context, PushChannel channel) {
    Logger.d(TAG, "unregistered from " + channel);
  }
}
