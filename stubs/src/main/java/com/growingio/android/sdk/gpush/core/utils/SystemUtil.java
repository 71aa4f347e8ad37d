// Stand-in for GrowingIO GPush's system helpers (com.growingio.android.sdk.gpush.core.utils.SystemUtil).
package com.growingio.android.sdk.gpush.core.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Process;
import java.util.ArrayList;
import java.util.List;

public final class SystemUtil {
  private SystemUtil() {
  }

  /** Whether this process is the app's main one (named as the package); true when the system does not say. */
  public static boolean isMainProcess(Context context) {
    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
    if (processes != null) {
      for (ActivityManager.RunningAppProcessInfo process : processes) {
        if (process.pid == Process.myPid()) {
          return context.getPackageName().equals(process.processName);
        }
      }
    }
    return true;
  }

  /** Class names of the receivers in the package that the manifest registers for the action. */
  public static List<String> queryBroadcastReceiverClasses(Context context, String action, String packageName) {
    Intent intent = new Intent(action);
    intent.setPackage(packageName);
    List<String> classes = new ArrayList<>();
    for (ResolveInfo info : context.getPackageManager().queryBroadcastReceivers(intent, 0)) {
      if (info.activityInfo != null) {
        classes.add(info.activityInfo.name);
      }
    }
    return classes;
  }
}
