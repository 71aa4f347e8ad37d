package com.ch.chui.custom;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.ch.chui.dialog.CustomProgressDialog;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * The loading (progress) dialog of each screen: at most one per context, shown again only after it
 * was dismissed. A context that is no activity (the application) shows nothing.
 */
public final class LoadingHelper {
    private static final LoadingHelper INSTANCE = new LoadingHelper();

    private final Map<Context, CustomProgressDialog> dialogs = new WeakHashMap<>();

    private boolean callbacksRegistered;

    private final Application.ActivityLifecycleCallbacks lifecycleCallbacks =
            new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivityResumed(Activity activity) {
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    dialogs.remove(activity);
                }
            };

    private LoadingHelper() {
    }

    public static LoadingHelper getInstance() {
        return INSTANCE;
    }

    public static LoadingHelper getSupport() {
        return INSTANCE;
    }

    public Dialog show(Context context) {
        return show(context, null);
    }

    public Dialog show(Context context, CharSequence message) {
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return null;
        }
        CustomProgressDialog dialog = dialogs.get(context);
        if (dialog == null) {
            dialog = CustomProgressDialog.createDialog(context);
            dialogs.put(context, dialog);
            if (!callbacksRegistered) {
                ((Activity) context).getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
                callbacksRegistered = true;
            }
        }
        if (!TextUtils.isEmpty(message)) {
            dialog.setTitile(message.toString());
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
        return dialog;
    }

    public void dismiss(Context context) {
        CustomProgressDialog dialog = dialogs.remove(context);
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isShowing(Context context) {
        CustomProgressDialog dialog = dialogs.get(context);
        return dialog != null && dialog.isShowing();
    }

    /**
     * show / dismiss under the names other callers use.
     */
    public Dialog showLoading(Context context) {
        return show(context);
    }

    public void hideLoading(Context context) {
        dismiss(context);
    }

    public void hide(Context context) {
        dismiss(context);
    }
}
