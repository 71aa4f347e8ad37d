/*
 * init configures the crash-report SDK with channel, version and a startup delay, then tags
 * reports with the user id; setUserId can change that tag later.
 */
package com.ch.bugly;

import android.content.Context;

import com.tencent.bugly.Bugly;
import com.tencent.bugly.crashreport.CrashReport;

public class CrashReporter {

    public static void init(Context context, String appId, String userId, String channel, String buildVersion, boolean debug) {
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        strategy.setAppChannel(channel);
        strategy.setAppVersion(buildVersion);
        // Reports start 5000 ms after init, and native crashes are not monitored.
        strategy.setAppReportDelay(5000);
        strategy.setEnableNativeCrashMonitor(false);
        Bugly.init(context, appId, debug, strategy);
        setUserId(userId);
    }

    public static void setUserId(String userId) {
        CrashReport.setUserId(userId);
    }

}
