/*
 * Reads process and device information. getProcessName finds the current process by PID in the
 * ActivityManager's list of running processes. The version and model getters return Build fields.
 */
package club.brivoza.app.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

public class SystemInfo {

    public  static
    final String getProcessName(Context context) {
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        String processName = null;

        // The loop exits only by returning a non-empty name, so the call blocks, checking every
        // 100 ms, until one is found.
        while (true) {

            if (am != null && am.getRunningAppProcesses() != null) {
                for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                    // Matches on this process's PID.
                    if (info.pid == android.os.Process.myPid()) {
                        processName = info.processName;
                        break;
                    }
                }
            }

            if (!TextUtils.isEmpty(processName)) {
                return processName;
            }

            try {
                // An interrupt is printed and polling continues; the interrupted status is cleared
                // by the catch.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }

    public static String getOsVersion() {
        // The user-visible release string, not the SDK integer.
        return android.os.Build.VERSION.RELEASE;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }
}
