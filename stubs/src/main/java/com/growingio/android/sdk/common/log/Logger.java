// Stand-in for GrowingIO's SDK logger (com.growingio.android.sdk.common.log.Logger): writes to android.util.Log.
package com.growingio.android.sdk.common.log;

import android.util.Log;

public final class Logger {
  private Logger() {
  }

  public static void d(String tag, String msg) {
    Log.d(tag, msg);
  }

  public static void e(String tag, String msg) {
    Log.e(tag, msg);
  }

  public static void e(String tag, String msg, Throwable t) {
    Log.e(tag, msg, t);
  }

  public static void e(String tag, Throwable t) {
    Log.e(tag, String.valueOf(t.getMessage()), t);
  }
}
