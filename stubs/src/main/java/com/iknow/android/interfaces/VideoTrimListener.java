// Stand-in for Android-Video-Trimmer (com.iknow.android, a source module served by no registry), as the app's
// fork has it: the outcome of a trim, with the trimmed video's path and its thumbnail's.
package com.iknow.android.interfaces;

public interface VideoTrimListener {

    void onStartTrim();

    void onFinishTrim(String videoPath, String thumbPath);

    void onCancel();
}
