// Stand-in for Xiaomi MiPush's log sink (com.xiaomi.channel.commonutils.logger.LoggerInterface).
package com.xiaomi.channel.commonutils.logger;

public interface LoggerInterface {
  void setTag(String tag);

  void log(String msg, Throwable t);

  void log(String msg);
}
