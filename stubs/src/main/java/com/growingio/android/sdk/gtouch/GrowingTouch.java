// Stand-in for GrowingIO's GrowingTouch SDK (com.growingio.android.sdk.gtouch.GrowingTouch), which no registry serves.
// No popup is ever loaded (there is no GrowingIO server here). With push enabled it starts the GPush adapter for
// this device's maker, as the SDK does: the adapter class must be in the app and its ids in the manifest's
// meta-data (GPUSH_<CHANNEL>_APP_ID / _APP_KEY / _APP_SECRET).
package com.growingio.android.sdk.gtouch;

import android.app.Application;
import com.growingio.android.sdk.gpush.core.PushChannel;
import com.growingio.android.sdk.gpush.core.register.BasePushRegister;
import com.growingio.android.sdk.gtouch.config.GTouchConfig;

public final class GrowingTouch {
  private GrowingTouch() {
  }

  public static void startWithConfig(Application application, GTouchConfig config) {
    if (!config.isPushEnable()) {
      return;
    }
    PushChannel channel = PushChannel.forDevice();
    BasePushRegister register = channel == null ? null : BasePushRegister.load(application, channel);
    if (register != null) {
      register.registerPush(application);
    }
  }
}
