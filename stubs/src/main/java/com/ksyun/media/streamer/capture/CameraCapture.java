// Stand-in for the KSYun streamer's camera source (com.ksyun.media.streamer.capture.CameraCapture): the streamer
// opens no camera here, so there are no camera parameters to read or set.
package com.ksyun.media.streamer.capture;

import android.hardware.Camera;

public class CameraCapture {
  private Camera.Parameters parameters;

  public Camera.Parameters getCameraParameters() {
    return parameters;
  }

  public void setCameraParameters(Camera.Parameters parameters) {
    this.parameters = parameters;
  }
}
