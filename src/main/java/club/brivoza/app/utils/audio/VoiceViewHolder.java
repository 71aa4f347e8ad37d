/*
 * Pairs a voice icon with its container, which PlayService resets and hides when playback
 * completes.
 */
package club.brivoza.app.utils.audio;

import android.view.View;
import android.widget.ImageView;

public final class VoiceViewHolder {
    public ImageView imageView;
    public View container;

    public VoiceViewHolder(ImageView imageView, View container) {
        this.imageView = imageView;
        this.container = container;
    }
}
