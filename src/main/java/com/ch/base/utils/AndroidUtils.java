/*
 * Static helpers over Android system services and display metrics, mostly reached through
 * BaseApplication.getInstance() or a passed Context. Screen size is read once from the window
 * manager and cached in static fields. Meta-data comes from the application's package info, and
 * pixel conversions use the current display density. The keyboard and vibration helpers work
 * through the Context or Activity they are given, and the private constructor blocks instances.
 */
package com.ch.base.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.ch.base.BaseApplication;

/**
 * Android的一些方法封装
 */
public class AndroidUtils {
    static final String TAG = "a";

    private AndroidUtils() {
    }

    // ====== 屏幕大小
    private static void initScreenSize() {
        // A read happens only while a cached value is still zero or less, so after the first good
        // read every later call returns the same numbers, even if the display size changes later.
        if (screenWidth <= 0 || screenHeight <= 0) {
            Application application = BaseApplication.getInstance();
            WindowManager wm = (WindowManager) application.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;
        }
    }
    private static int screenWidth;
    private static int screenHeight;

    public static int getScreenWidth() {
        initScreenSize();
        return screenWidth;
    }

    public static int getScreenHeight() {
        initScreenSize();
        return screenHeight;
    }

    // ------ 获取MetaData
    public static <T> T getMetaData(String key) {
        T value = null;
        try {
            Context context = BaseApplication.getInstance();
            // The GET_META_DATA flag is what fills info.metaData; without it that bundle is not
            // loaded.
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            if (info.metaData == null) {
                return null;
            }
            // Because of erasure the cast is unchecked, so a value of the wrong type fails with
            // ClassCastException at the caller's assignment, not inside this try; a missing key
            // simply gives null.
            value = (T) info.metaData.get(key);
        } catch (Exception e) {
            Logger.error("getMetaData Exception: " + e.getMessage());
        }
        return value;
    }

    // ====== 判断是否UI线程
    public static boolean isMainThread() {
        // Threads without a looper get null from myLooper, so they count as not main.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    // ====== 像素转换
    public static int dp2px(float dp) {
        float density = BaseApplication.getInstance()
                .getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to the nearest pixel: 10dp at
        // density 2.75 gives 27.5 + 0.5 = 28.0, so 28 px.
        return (int) (dp * density + 0.5f);
    }

    public static int sp2px(float sp) {
        float fontScale = BaseApplication.getInstance()
                .getResources().getDisplayMetrics().scaledDensity;
        // Same rounding, but scaledDensity also carries the user's font-size setting, so sp values
        // follow it.
        return (int) (sp * fontScale + 0.5f);
    }

    // ====== 键盘
    /**
     * @param isDelay 是否需要延时弹出
     */
    public static void showSoftInput(Context context, final View view, boolean isDelay) {
        if (null == view || null == context) {
            return;
        }
        final InputMethodManager imm =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null == imm) {
            return;
        }
        if (isDelay) {
            // Posting puts the call on the view's message queue, so it runs later on the UI thread
            // instead of right away.
            view.post(new Runnable() {
                @Override
                public void run() {
                    imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
                }
            });
        } else {
            imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
        }
    }

    public static void hideSoftInput(Context context, View view) {
        if (null == view || null == context) {
            return;
        }
        InputMethodManager imm =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != imm) {
            // The window token comes from the view, so the view must be attached to a window for
            // the hide to take effect.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
    
    // ====== 震动
    public static void vibrate(Activity activity, long milliseconds) {
        // activity is not null-checked, so a null argument throws NullPointerException;
        // milliseconds goes straight to Vibrator.
        Vibrator vib = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        if (null != vib) {
            vib.vibrate(milliseconds);
        }
    }
}
