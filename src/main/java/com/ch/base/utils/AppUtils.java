/*
 * Static Android helpers, mostly driven by BaseApplication's context: screen size and aspect,
 * manifest meta-data, dp-to-pixel conversion, soft keyboard control, vibration, the app's settings
 * page and reflective resource ids. Screen width and height are read once into static fields and
 * reused, so later rotation or display changes do not update them.
 */
package com.ch.base.utils;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.ch.base.BaseApplication;

import java.lang.reflect.Field;

public class AppUtils {

    static final String TAG = AppUtils.class.getSimpleName();

    private static int screenWidth = 0;
    private static int screenHeight = 0;

    private AppUtils() { }

    /**
     * Queries the display only while either cached dimension is still 0.
     */
    private static void initScreenMetrics() {
        if (screenWidth > 0 && screenHeight > 0) {
            return;
        }
        Context context = BaseApplication.getAppContext();
        WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    public static int getScreenWidth() {
        initScreenMetrics();
        return screenWidth;
    }

    public static int getScreenHeight() {
        initScreenMetrics();
        return screenHeight;
    }

    /**
     * Height over width above 1.89 counts as tall: 2340x1080 (about 2.17) is true and 1920x1080
     * (about 1.78) is false; landscape values fall below 1.
     */
    public static boolean isFullScreen() {
        float ratio = (float)AppUtils.getScreenHeight() / AppUtils.getScreenWidth();
        return ratio > 1.89f;
    }

    /**
     * Casts the manifest meta-data value unchecked to T; the result is null when the bundle or key
     * is absent or the lookup throws, and a wrong T fails at the caller's assignment.
     */
    public static <T> T getMetaData(String key) {
        Object value = null;
        try {
            Context context = BaseApplication.getAppContext();
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;
            if (null != bundle) {
                value= bundle.get(key);
            }
        } catch (Exception e) {
            Logger2.error("getMetaData Exception: " + e.getMessage());
        }
        return (T)value;
    }


    /**
     * True when the current thread's looper is the main looper; a thread with no looper gets null
     * and so false.
     */
    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Adds 0.5 before truncating: 10dp at density 2.75 gives 27.5 + 0.5, so 28; -1dp at density 2
     * gives -1.5, so -1.
     */
    public static int dipToPx(float dpValue) {
        final float scale = BaseApplication.getAppContext().getResources().getDisplayMetrics().density;
        return (int) ((dpValue * scale) + 0.5f);
    }

    public static int dp2px(float dpValue) {
        return dipToPx(dpValue);
    }

    public static float dipToPxFloat(float dpValue) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, BaseApplication.getAppContext().getResources().getDisplayMetrics());
    }

    public static int getDisplayWidth() {
        DisplayMetrics dm = BaseApplication.getAppContext().getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    /**
     * Returns quietly on a null view, context or input service; with delay, the request runs after
     * work already queued on the view.
     */
    public static void showSoftInput(final Context context, final View view, boolean delay) {
        if (view == null || context == null) {
            return;
        }
        final InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        if (delay) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
                }
            });
        }
        else {
            imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
        }
    }

    /**
     * Same guards as showSoftInput; with delay the hide runs 100 ms later and reads the view's
     * window token at that time, not when called.
     */
    public static void hideSoftInput(final Context context, final View view, boolean delay) {
        if (view == null || context == null) {
            return;
        }
        final InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        if (delay) {
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }, 100);
        }
        else {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Does nothing if the vibrator service is missing; the app needs the VIBRATE permission for
     * the call to succeed.
     */
    public static void vibrate(Activity activity, long milliseconds) {
        Vibrator vib = (Vibrator) activity.getSystemService(Service.VIBRATOR_SERVICE);
        if (null != vib) {
            vib.vibrate(milliseconds);
        }
    }

    /**
     * Android系统型号，如华为为HUAWEI
     */
    public static String getBrand() {
        return Build.BRAND;
    }

    /**
     * 到手机的设置界面
     */
    public static void openAppSettings(Context context) {
        // Targets this app's details page through the raw settings action and a package: URI; no
        // new-task flag is added, so context should be an Activity.
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        context.startActivity(intent);
    }

    public static void openAppSettingsForResult(Activity activity, int requestCode) {
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 隐藏虚拟键盘
     */
    public static void hideKeyboard( Context context) {
        // context must be an Activity because it is cast to one; nothing is hidden unless some
        // view holds focus and is attached to a window.
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Service.INPUT_METHOD_SERVICE);
        View view = ((Activity)context).getCurrentFocus();
        if (view != null && view.getWindowToken() != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 获得资源文件的ID，应用于找控件等操作
     **/
    public static int getResourceId(Activity context, String resourceName, String id) {
        // Reads field id of the R inner class named resourceName under the runtime package name,
        // e.g. "id" and "title" read <package>.R$id.title; any failure gives 0.
        Class r = null;
        int res = 0;
        try {
            r = Class.forName(context.getPackageName() + ".R$" + resourceName);
            Field f = r.getField(id);
            res = f.getInt(r);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }
}
