// Stand-in for Tencent MID's com.tencent.mid.util.Util: the app reads and resets its shared errorCount.
package com.tencent.mid.util;

public class Util {
  public static int errorCount;
}
