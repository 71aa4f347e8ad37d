// Stand-in for the KSYun streamer's GL renderer (com.ksyun.media.streamer.util.gles.GLRender).
package com.ksyun.media.streamer.util.gles;

import android.graphics.Bitmap;

public class GLRender {
  public interface ScreenShotListener {
    void onBitmapAvailable(Bitmap bitmap);
  }
}
