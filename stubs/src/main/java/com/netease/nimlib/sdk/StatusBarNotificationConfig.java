// Stand-in for the NetEase IM SDK (com.netease.nimlib), which no registry serves in a usable version: only the
// members the app calls, working against the IM relay of the API server stand-in (see impl.ImCore).
package com.netease.nimlib.sdk;

import android.app.Activity;

/** Notification settings; kept and handed back, no notification is shown by the stand-in. */
public class StatusBarNotificationConfig {
  public Class<? extends Activity> notificationEntrance;
  public int notificationSmallIconId;
  public boolean titleOnlyShowAppName;
  public boolean hideContent;
  public boolean notificationFolded = true;
  public boolean ring = true;
  public boolean vibrate = true;
  public int ledARGB = -1;
  public int ledOnMs = -1;
  public int ledOffMs = -1;
  public boolean downTimeToggle;
  public String downTimeBegin;
  public String downTimeEnd;
}
