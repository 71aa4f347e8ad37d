/*
 * Toast helpers that reuse one softly held Toast. Every public variant except showMessage funnels
 * into showToast, which drops empty text, shows directly on the main thread and otherwise posts to
 * the application handler. showNow then updates and shows the cached Toast and reports it to the
 * VdsAgent hook. showMessage alone builds a fresh Toast with the caller's context and skips the
 * thread check.
 */
package com.ch.base.utils;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.ch.base.BaseApplication;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.lang.ref.SoftReference;

public class ToastUtils {

    /**
     * Held softly so the system may reclaim the Toast under memory pressure; obtainToast rebuilds
     * it once it has been cleared.
     */
    private static SoftReference<Toast> toastRef;

    private static Toast obtainToast(Context ctx) {
        Toast toast = null;
        if (toastRef != null) {
            toast = toastRef.get();
        }
        if (toast == null) {
            toastRef = new SoftReference<>(Toast.makeText(ctx, "", Toast.LENGTH_SHORT));
            toast = toastRef.get();
        }
        return toast;
    }

    private static Handler handler() {
        return BaseApplication.getHandler();
    }

    private static Context appContext() {
        return BaseApplication.getAppContext();
    }

    public static void showShort(final CharSequence message) {
        showToast(message, Toast.LENGTH_SHORT);
    }

    /**
     * A short toast, under the name some callers use.
     */
    public static void show(final CharSequence message) {
        showShort(message);
    }

    public static void showToast(final CharSequence message) {
        showShort(message);
    }

    public static void showLongToast(final CharSequence message) {
        showLong(message);
    }

    public static void showShortRes(int resId) {
        showShort(appContext().getString(resId));
    }

    public static void showLong(final CharSequence message) {
        showToast(message, Toast.LENGTH_LONG);
    }

    /**
     * message and duration are final because the posted Runnable captures them for the later
     * showNow call.
     */
    private static void showToast(final CharSequence message, final int duration) {
        if (!TextUtils.isEmpty(message)) {
            if (AppUtils.isMainThread()) {
                showNow(message, duration);
            } else {
                // Exceptions from posting are swallowed, so a failed post drops the message
                // silently.
                try {
                    handler().post(new Runnable() {
                        @Override
                        public void run() {
                            showNow(message, duration);
                        }
                    });
                } catch (Exception e) {
                }
            }
        }
    }

    private static void showNow(CharSequence message, int duration) {
        try {
            // Reusing one Toast replaces the text of a toast already on screen instead of queueing
            // another.
            Toast mToast = obtainToast(appContext());
            mToast.setDuration(duration);
            mToast.setText(message);
            mToast.show();
            VdsAgent.showToast(mToast);
        } catch (Exception e) {
        }
    }

    public static void showMessage(Context context, String message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.show();
        VdsAgent.showToast(toast);
    };

}
