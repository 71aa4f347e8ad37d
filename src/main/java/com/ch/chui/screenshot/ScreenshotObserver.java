package com.ch.chui.screenshot;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;

import java.io.File;

/**
 * Watches MediaStore for newly added images while the app is in front and reports each one named
 * as a screenshot.
 */
public class ScreenshotObserver extends ContentObserver {

    /** Set by the application's activity lifecycle: true while one of its activities is started. */
    public static boolean isAppForeground = false;

    private static final String[] KEYWORDS = {"screenshot", "screen_shot", "screen-shot", "screen shot",
            "screencapture", "screen_capture", "screen-capture", "screen capture", "screencap", "screen_cap",
            "screen-cap", "screen cap", "截屏", "截图"};

    private final ContentResolver resolver;
    private final Listener listener;
    private String lastPath;

    public ScreenshotObserver(Context context, Handler handler, Listener listener) {
        super(handler);
        this.resolver = context.getContentResolver();
        this.listener = listener;
    }

    public void register() {
        resolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, this);
    }

    public void unregister() {
        resolver.unregisterContentObserver(this);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        if (!isAppForeground) {
            return;
        }
        String path = queryLatestPath();
        if (path != null && !path.equals(lastPath) && isScreenshot(path)) {
            lastPath = path;
            listener.onScreenshot(path);
        }
    }

    private String queryLatestPath() {
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.ImageColumns.DATA}, null, null,
                MediaStore.Images.ImageColumns.DATE_ADDED + " DESC");
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /** As a phone names its screenshots: the file's name starts with a keyword, or its own folder is one (Screenshots). */
    static boolean isScreenshot(String path) {
        File file = new File(path.toLowerCase());
        String folder = file.getParentFile() == null ? "" : file.getParentFile().getName();
        for (String keyword : KEYWORDS) {
            if (file.getName().startsWith(keyword) || folder.equals(keyword) || folder.equals(keyword + "s")) {
                return true;
            }
        }
        return false;
    }

    public interface Listener {
        void onScreenshot(String path);
    }
}
