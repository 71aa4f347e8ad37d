// Stand-in for Xiaomi MiPush's log switch (com.xiaomi.mipush.sdk.Logger): the stand-in's own lines go to the sink set here.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;

public class Logger {
  private static LoggerInterface sink;

  public static void setLogger(Context context, LoggerInterface logger) {
    sink = logger;
  }

  static void log(String msg) {
    LoggerInterface logger = sink;
    if (logger != null) {
      logger.log(msg);
    }
  }
}
