package club.brivoza.app.arrangement.ui.view;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

/**
 * Plays a frame animation on an ImageView: each frame id in turn every frameDuration ms, once or
 * in a loop. It starts when created.
 */
public class ProgressRingView {
    private final ImageView imageView;
    private final int[] frameIds;
    private final int frameDuration;
    private final boolean loop;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int index;

    public ProgressRingView(ImageView imageView, int[] frameIds, int frameDuration, boolean loop) {
        this.imageView = imageView;
        this.frameIds = frameIds;
        this.frameDuration = frameDuration;
        this.loop = loop;
        imageView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                handler.removeCallbacksAndMessages(null);
                handler.post(ProgressRingView.this::nextFrame);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                handler.removeCallbacksAndMessages(null);
            }
        });
        handler.post(this::nextFrame);
    }

    private void nextFrame() {
        if (frameIds == null || frameIds.length == 0) {
            return;
        }
        if (index >= frameIds.length) {
            if (!loop) {
                return;
            }
            index = 0;
        }
        int id = frameIds[index++];
        if (id != -1) {
            imageView.setImageResource(id);
        }
        handler.postDelayed(this::nextFrame, frameDuration);
    }
}
