// Stand-in for the KSYun streamer's touch zoom/focus helper (com.ksyun.media.streamer.capture.camera.CameraTouchHelper):
// with no camera open there is nothing to zoom or focus, so touches are left to the view.
package com.ksyun.media.streamer.capture.camera;

import android.view.MotionEvent;
import android.view.View;
import com.ksyun.media.streamer.capture.CameraCapture;

public class CameraTouchHelper implements View.OnTouchListener {
  private CameraCapture cameraCapture;
  private boolean enableZoom;
  private boolean enableTouchFocus;

  public void setCameraCapture(CameraCapture cameraCapture) {
    this.cameraCapture = cameraCapture;
  }

  public void setEnableZoom(boolean enable) {
    this.enableZoom = enable;
  }

  public void setEnableTouchFocus(boolean enable) {
    this.enableTouchFocus = enable;
  }

  @Override
  public boolean onTouch(View view, MotionEvent event) {
    return false;
  }
}
