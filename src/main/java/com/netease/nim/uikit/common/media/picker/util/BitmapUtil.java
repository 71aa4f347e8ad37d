package com.netease.nim.uikit.common.media.picker.util;

import android.graphics.Bitmap;

public class BitmapUtil {
    /** Crops a bitmap taller than ratio (height to width) to the window of that ratio in its middle. */
    public static Bitmap resizeBitmap(Bitmap bitmap, float ratio) {
        int w = bitmap.getWidth();
        int h = Math.min(bitmap.getHeight(), Math.max(1, Math.round(w * ratio)));
        return Bitmap.createBitmap(bitmap, 0, (bitmap.getHeight() - h) / 2, w, h);
    }

    /** Scales a bitmap, keeping its proportions, so that its sides lie between min and max. */
    public static Bitmap scaleSizeBitmap(Bitmap bitmap, int min, int max) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        float scale = 1f;
        if (Math.max(w, h) > max) scale = (float) max / Math.max(w, h);
        if (Math.min(w, h) * scale < min) scale = Math.min((float) min / Math.min(w, h), (float) max / Math.min(w, h));
        if (scale == 1f) return bitmap;
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(w * scale)), Math.max(1, Math.round(h * scale)), true);
    }
}
