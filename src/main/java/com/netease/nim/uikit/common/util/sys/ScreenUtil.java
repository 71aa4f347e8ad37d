package com.netease.nim.uikit.common.util.sys;

import android.content.Context;
import android.util.DisplayMetrics;

/** Screen sizes, read once by NimUIKit.init from the application's display. */
public class ScreenUtil {
    public static int screenWidth;
    public static int screenHeight;
    public static float density = 1f;

    public static void init(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = Math.min(dm.widthPixels, dm.heightPixels);
        screenHeight = Math.max(dm.widthPixels, dm.heightPixels);
        density = dm.density;
    }

    public static int dip2px(float dipValue) {
        return (int) (dipValue * density + 0.5f);
    }
}
