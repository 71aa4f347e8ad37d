package com.ch.chui.swipebacklayout;

import android.app.Activity;
import android.os.Build;

/**
 * Makes an activity's window translucent, so the screen below shows while it is swiped away.
 */
public final class SwipeBackUtils {
    private SwipeBackUtils() {
    }

    public static void convertToTranslucent(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            activity.setTranslucent(true);
        }
    }
}
