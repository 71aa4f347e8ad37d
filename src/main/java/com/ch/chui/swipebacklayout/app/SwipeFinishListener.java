/*
 * Finishes an activity once its swipe-back panel closes. It holds the activity weakly, so the
 * listener does not keep it alive. Every state change converts the activity to translucent.
 * onPanelClosed finishes it with no transition animation, and does nothing when the activity is
 * gone or already finishing.
 */
package com.ch.chui.swipebacklayout.app;

import android.app.Activity;

import com.ch.chui.swipebacklayout.SwipeBackLayout;
import com.ch.chui.swipebacklayout.SwipeBackUtils;

import java.lang.ref.WeakReference;

public class SwipeFinishListener implements SwipeBackLayout.SwipeListener {
    private final WeakReference<Activity> activityRef;

    public SwipeFinishListener(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public void onScrolled(int action, float fractionScreen) {

    }

    @Override
    public void onStateChanged(int state) {
        Activity activity = activityRef.get();
        if (activity != null) {
            SwipeBackUtils.convertToTranslucent(activity);
        }
    }

    @Override
    public void onEdgeTouched() {

    }

    @Override
    public void onPanelClosed() {
        Activity activity = activityRef.get();
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
            activity.overridePendingTransition(0, 0);
        }
    }
}
