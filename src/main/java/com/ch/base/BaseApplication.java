package com.ch.base;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Base of the app's Application: keeps the running application for code that has no Context of
 * its own, and a Handler on the main thread.
 */
public class BaseApplication extends Application {
    private static Application sApplication;
    private static Handler sHandler;

    public static void setApplication(Application application) {
        sApplication = application;
    }

    public static Application getInstance() {
        return sApplication;
    }

    public static Context getAppContext() {
        return sApplication;
    }

    public static Context getContext() {
        return sApplication;
    }

    public static synchronized Handler getHandler() {
        if (sHandler == null) {
            sHandler = new Handler(Looper.getMainLooper());
        }
        return sHandler;
    }
}
