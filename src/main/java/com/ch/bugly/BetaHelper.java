/*
 * Sets up the Beta upgrade SDK and forwards its upgrade check results to the app. initBeta writes
 * Beta's static options and registers the activities where an upgrade prompt may show.
 * registerListeners installs a state listener that only logs. It also installs an upgrade listener
 * that passes each result to the static upgradeCallback, if one is set when the result arrives.
 */
package com.ch.bugly;

import android.app.Activity;
import android.util.Log;

import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.UpgradeInfo;
import com.tencent.bugly.beta.upgrade.UpgradeListener;
import com.tencent.bugly.beta.upgrade.UpgradeStateListener;

public final class BetaHelper {
    public static void initBeta(Class<? extends Activity>... activities) {
        Beta.autoInit = true;
        Beta.autoCheckUpgrade = true;
        Beta.initDelay = 3000L;
        Beta.largeIconId = R.mipmap.ic_launcher;
        Beta.smallIconId = R.mipmap.img_logo_push3;
        Beta.showInterruptedStrategy = true;
        // Reads exactly indexes 0 and 1, so callers must pass at least two activities; any beyond
        // the second are not registered.
        for (int i = 0; i < 2; i++) {
            Class<? extends Activity> activity = activities[i];
            Beta.canShowUpgradeActs.add(activity);
        }
    }

    /**
     * 注册监听器
     */
    public static void registerListeners() {
        Beta.upgradeStateListener = new UpgradeStateListener() {
            @Override
            public void onUpgradeSuccess(boolean b) {
                Log.d("maodou", "onUpgradeSuccess");
            }

            @Override
            public void onUpgradeFailed(boolean b) {
                Log.d("maodou", "onUpgradeFailed");
            }

            @Override
            public void onUpgrading(boolean b) {
                Log.d("maodou", "onUpgrading");
            }

            @Override
            public void onDownloadCompleted(boolean b) {
                Log.d("maodou", "onDownloadCompleted");
            }

            @Override
            public void onUpgradeNoVersion(boolean b) {
            }
        };
        Beta.upgradeListener = new UpgradeListener() {
            @Override
            public void onUpgrade(int i, UpgradeInfo upgradeInfo, boolean isManual, boolean isSilence) {
                // A null UpgradeInfo is treated as "no newer version", so the callback gets
                // onNoUpgrade instead of onUpgrade.
                if (upgradeInfo != null) {
                    // The field is read at callback time, so the callback may be assigned before
                    // or after registerListeners runs.
                    if (upgradeCallback != null) {
                        upgradeCallback.onUpgrade(upgradeInfo);
                    }
                } else {
                    if (upgradeCallback != null) {
                        upgradeCallback.onNoUpgrade();
                    }
                }
            }
        };
    }

    /**
     * Shared by the whole process; while it is null, upgrade results are dropped silently.
     */
    public static UpgradeCallback upgradeCallback;

    public interface UpgradeCallback {
        void onNoUpgrade();

        void onUpgrade(UpgradeInfo upgradeInfo);
    }

}
