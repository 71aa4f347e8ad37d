// Stand-in for GrowingIO GPush's vendor channels (com.growingio.android.sdk.gpush.core.PushChannel).
package com.growingio.android.sdk.gpush.core;

import android.os.Build;
import java.util.Locale;

public enum PushChannel {
  XIAOMI("com.growingio.android.sdk.gpush.xiaomi.XiaomiPushRegister", "xiaomi", "redmi"),
  HUAWEI("com.growingio.android.sdk.gpush.huawei.HuaweiPushRegister", "huawei", "honor"),
  OPPO("com.growingio.android.sdk.gpush.oppo.OppoPushRegister", "oppo", "realme", "oneplus"),
  VIVO("com.growingio.android.sdk.gpush.vivo.VivoPushRegister", "vivo");

  private final String registerClass;
  private final String[] brands;

  PushChannel(String registerClass, String... brands) {
    this.registerClass = registerClass;
    this.brands = brands;
  }

  public String getRegisterClass() {
    return registerClass;
  }

  /** The channel of this device's maker, or null where no vendor channel serves it. */
  public static PushChannel forDevice() {
    String maker = (Build.MANUFACTURER + " " + Build.BRAND).toLowerCase(Locale.ROOT);
    for (PushChannel channel : values()) {
      for (String brand : channel.brands) {
        if (maker.contains(brand)) {
          return channel;
        }
      }
    }
    return null;
  }
}
