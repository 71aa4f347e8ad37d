// Stand-in for Android-Video-Trimmer's VideoTrimmerUtil (com.iknow.android, a source module served by no
// registry), with the fork's thumbnail call: reads the frame at a time of a video (MediaMetadataRetriever) off the
// main thread, saves it as a JPEG in the app's cache and reports its path on the main thread.
package com.iknow.android.features.trim;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;

import com.iknow.android.interfaces.VideoThumbListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class VideoTrimmerUtil {

    private VideoTrimmerUtil() {
    }

    public static void shootVideoThumb(Context context, long timeMs, String videoPath, VideoThumbListener listener) {
        File dir = context.getCacheDir();
        new Thread(() -> {
            String thumb = saveFrame(dir, timeMs, videoPath);
            new Handler(Looper.getMainLooper()).post(() -> listener.onThumb(thumb));
        }, "VideoThumb").start();
    }

    /** The saved frame's path, or "" when the video gives no frame. */
    static String saveFrame(File dir, long timeMs, String videoPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            Bitmap frame = retriever.getFrameAtTime(timeMs * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            if (frame == null) {
                return "";
            }
            File out = new File(dir, "thumb_" + System.currentTimeMillis() + ".jpg");
            try (OutputStream stream = new FileOutputStream(out)) {
                frame.compress(Bitmap.CompressFormat.JPEG, 90, stream);
            }
            return out.getPath();
        } catch (IOException | RuntimeException e) {
            return "";
        } finally {
            try {
                retriever.release();
            } catch (IOException | RuntimeException ignored) {
                // nothing more to free
            }
        }
    }
}
