// Stand-in for GrowingIO GPush's base of the vendor registers (com.growingio.android.sdk.gpush.core.register.BasePushRegister).
package com.growingio.android.sdk.gpush.core.register;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import com.growingio.android.sdk.common.log.Logger;
import com.growingio.android.sdk.common.utils.ClassExistHelper;
import com.growingio.android.sdk.gpush.core.PushChannel;

public abstract class BasePushRegister {
  private static final String TAG = "BasePushRegister";

  protected String mAppId;
  protected String mAppKey;
  protected String mAppSecret;

  public abstract void registerPush(Context context);

  public abstract void unregisterPush();

  /**
   * The app's register for the channel with its ids read from the manifest's meta-data
   * (GPUSH_<CHANNEL>_APP_ID, _APP_KEY, _APP_SECRET), or null when the app holds no register for it.
   */
  public static BasePushRegister load(Context context, PushChannel channel) {
    if (!ClassExistHelper.hasClass(channel.getRegisterClass())) {
      return null;
    }
    try {
      BasePushRegister register = (BasePushRegister) Class.forName(channel.getRegisterClass()).newInstance();
      ApplicationInfo info = context.getPackageManager()
          .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
      Bundle meta = info.metaData == null ? new Bundle() : info.metaData;
      String prefix = "GPUSH_" + channel.name() + "_";
      register.mAppId = stringOf(meta.get(prefix + "APP_ID"));
      register.mAppKey = stringOf(meta.get(prefix + "APP_KEY"));
      register.mAppSecret = stringOf(meta.get(prefix + "APP_SECRET"));
      return register;
    } catch (ReflectiveOperationException | PackageManager.NameNotFoundException | ClassCastException e) {
      Logger.e(TAG, e);
      return null;
    }
  }

  private static String stringOf(Object value) {
    return value == null ? null : value.toString();
  }
}
