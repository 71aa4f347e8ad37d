// Stand-in for the app's fork of Android-Video-Trimmer (com.iknow.android, served by no registry): a video frame
// saved as a picture.
package com.iknow.android.interfaces;

public interface VideoThumbListener {

    /** thumbPath is the saved JPEG, or empty when no frame could be read from the video. */
    void onThumb(String thumbPath);
}
