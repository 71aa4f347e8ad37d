/*
 * Finds the current process's name by matching its pid in ActivityManager's running-process list.
 * It polls every 100 ms until a match appears, blocking the calling thread until then.
 */
package club.brivoza.app.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import java.util.List;

public final class ProcessUtil {

    public static final String getCurrentProcessName(Context context) {
        String currentProcName = null;

        // Retries until the current process shows up in the running process list
        while (true) {
            ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
            List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();

            for (ActivityManager.RunningAppProcessInfo info : list) {
                if (info.pid == android.os.Process.myPid()) {
                    currentProcName = info.processName;
                    break;
                }
            }

            if (TextUtils.isEmpty(currentProcName)) {
                try {
                    // An interrupt is logged and swallowed, so the loop keeps polling instead of
                    // returning early.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                break;
            }
        }

        // Never null or empty here, because the loop exits only after a non-empty name is found.
        return currentProcName;
    }
}
