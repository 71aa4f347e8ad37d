/*
 * Holds one PopupLauncher, created when the class loads, and returns it from getLauncher.
 */
package com.ch.chui.core;

public class ChuiStats {
  private static PopupLauncher launcher;

  static {
    PopupLauncher launcher = new PopupLauncher();
    synchronized (ChuiStats.class) {
      ChuiStats.launcher = launcher;
    }
  }

  public static PopupLauncher getLauncher() {
    return launcher;
  }
}
