/*
 * Wraps Tencent Bugly crash reporting and its Beta upgrade module. config builds a crash-report
 * strategy, initialises Bugly with it, and then tags later reports through setUserId.
 * configUpgrade only writes static Beta fields and extends the list of activities allowed to show
 * the upgrade dialog. checkUpgrade asks Beta for a manual, non-silent check.
 */
package com.ch.bugly;

import android.app.Activity;
import android.content.Context;

import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.UpgradeInfo;
import com.tencent.bugly.crashreport.CrashReport;

/**
 * 腾讯bugly崩溃收集与更新工具类
 */
public class TencentBuglyUtil {

    public static void config(Context application, String appId, String userId, String channel, String version, boolean isDebug) {
        final CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(application);
        strategy.setAppChannel(channel);
        strategy.setAppVersion(version);  //App的版本
        // The value is in milliseconds, so reports are sent 5 seconds after start.
        strategy.setAppReportDelay(5000);   //改为5s
        strategy.setEnableNativeCrashMonitor(false);//不开启native崩溃监控
        Bugly.init(application, appId, isDebug, strategy);
        // Runs after init so the id is set on the initialised reporter.
        setUserId(userId);    //设置用户标识，查询奔溃时可以根据用户标识过滤
    }

    public static void setUserId(String id) {
        CrashReport.setUserId(id);
    }

    public static void test() {
        CrashReport.testJavaCrash();
    }

    //*****************************腾讯更新模块START****************************************
    public static void configUpgrade(Class<? extends Activity>... actClzs) {
        // 设置开启自动检查更新
        Beta.autoInit = true;
        Beta.autoCheckUpgrade = true;
        // 设置启动延时为1秒
        Beta.initDelay = 1 * 1000;
        //设置通知栏大图标
        Beta.largeIconId = R.mipmap.ic_launcher;
        //设置状态栏小图标
        Beta.smallIconId = R.mipmap.img_logo_push3;

        Beta.showInterruptedStrategy = true;//设置点击过确认的弹窗在APP下次启动自动检查更新时会再次显示

        //只允许在这些Activity上显示更新弹窗
        if (actClzs != null) {
            for (Class<? extends Activity> actClz : actClzs) {
                // A null varargs array is skipped and an empty one adds nothing; each call appends
                // to whatever the list already holds.
                Beta.canShowUpgradeActs.add(actClz);
            }
        }
    }

    public static void checkUpgrade() {
        Beta.checkUpgrade(true, false);
    }

    public static String getAppVersionName() {
        UpgradeInfo upgradeInfo = Beta.getUpgradeInfo();
        // Returns the version name offered by the upgrade check, or an empty string while no
        // upgrade info is available.
        return upgradeInfo != null ? upgradeInfo.versionName : "";
    }


    //*****************************腾讯更新模块END****************************************
}
