// Stand-in for Android-Video-Trimmer's VideoTrimmerActivity (com.iknow.android, a source module served by no
// registry), called as the app's fork calls it, with a listener. Cutting a video needs the device's codecs, so
// this plain stand-in shows the chosen video's name with Cancel and Done: Done reports a trim start, keeps the
// whole video (copied into the app's cache) and its first frame as the thumbnail (when asked for one), and
// reports them; Cancel or Back reports a cancel. Needs its <activity> line in the app's manifest.
package com.iknow.android.features.trim;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iknow.android.interfaces.VideoTrimListener;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class VideoTrimmerActivity extends Activity {

    private static final String EXTRA_VIDEO_PATH = "video_path";
    private static final String EXTRA_WITH_THUMB = "with_thumb";

    /** The listener of the trim screen now open; a listener can't travel in an Intent. */
    private static VideoTrimListener pendingListener;

    private VideoTrimListener listener;
    private boolean reported;

    public static void call(Activity from, String videoPath, VideoTrimListener listener) {
        call(from, videoPath, true, listener);
    }

    /** withThumb: whether the finished trim comes with a thumbnail of its first frame. */
    public static void call(Activity from, String videoPath, boolean withThumb, VideoTrimListener listener) {
        pendingListener = listener;
        Intent intent = new Intent(from, VideoTrimmerActivity.class);
        intent.putExtra(EXTRA_VIDEO_PATH, videoPath);
        intent.putExtra(EXTRA_WITH_THUMB, withThumb);
        from.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listener = pendingListener;
        pendingListener = null;
        String videoPath = getIntent().getStringExtra(EXTRA_VIDEO_PATH);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        TextView name = new TextView(this);
        name.setText(videoPath == null ? "" : new File(videoPath).getName());
        root.addView(name);
        Button cancel = new Button(this);
        cancel.setText("取消");
        cancel.setOnClickListener(v -> cancel());
        root.addView(cancel);
        Button done = new Button(this);
        done.setText("完成");
        done.setOnClickListener(v -> finishTrim(videoPath, getIntent().getBooleanExtra(EXTRA_WITH_THUMB, true)));
        root.addView(done);
        setContentView(root);
    }

    private void finishTrim(String videoPath, boolean withThumb) {
        if (listener != null) {
            listener.onStartTrim();
        }
        File out = new File(getCacheDir(), "trimmed_" + System.currentTimeMillis() + ".mp4");
        File dir = getCacheDir();
        new Thread(() -> {
            String result;
            try {
                Files.copy(new File(videoPath).toPath(), out.toPath(), StandardCopyOption.REPLACE_EXISTING);
                result = out.getPath();
            } catch (IOException | RuntimeException e) {
                result = null;
            }
            String thumb = withThumb && result != null ? VideoTrimmerUtil.saveFrame(dir, 0, result) : null;
            String trimmed = result;
            runOnUiThread(() -> {
                reported = true;
                if (listener != null) {
                    if (trimmed != null) {
                        listener.onFinishTrim(trimmed, thumb);
                    } else {
                        listener.onCancel();
                    }
                }
                finish();
            });
        }, "VideoTrim").start();
    }

    private void cancel() {
        reported = true;
        if (listener != null) {
            listener.onCancel();
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        cancel();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!reported && isFinishing() && listener != null) {
            listener.onCancel();
        }
    }
}
