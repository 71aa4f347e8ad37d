// Stand-in for the KSYun live streamer (com.ksyun.media.streamer.kit.KSYStreamer), which no registry serves (it is a
// native, device-bound library). It keeps the settings it is given and reports through its listeners as the
// streamer does: starting the preview answers CAMERA_INIT_DONE (1000) when the device has a camera and
// CAMERA_ERROR_UNKNOWN (-2001) when it has none; recording answers OPEN_FILE_SUCCESS (1) and, on stop,
// FILE_RECORD_STOPPED (2), or FILE_RECORD_FAILED (-4001) without a preview. No frames are captured here: the
// recorded file is left empty and a screenshot is a blank frame of the preview's size.
package com.ksyun.media.streamer.kit;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import com.ksyun.media.streamer.capture.CameraCapture;
import com.ksyun.media.streamer.filter.imgtex.ImgTexFilterMgt;
import com.ksyun.media.streamer.util.gles.GLRender;
import java.io.File;
import java.io.IOException;

public class KSYStreamer {
  public interface OnInfoListener {
    void onInfo(int what, int msg1, int msg2);
  }

  public interface OnErrorListener {
    void onError(int what, int msg1, int msg2);
  }

  private static final int INFO_OPEN_FILE_SUCCESS = 1;
  private static final int INFO_FILE_RECORD_STOPPED = 2;
  private static final int INFO_CAMERA_INIT_DONE = 1000;
  private static final int ERROR_CAMERA_UNKNOWN = -2001;
  private static final int ERROR_FILE_RECORD_FAILED = -4001;

  private final Handler main = new Handler(Looper.getMainLooper());
  private final CameraCapture cameraCapture = new CameraCapture();
  private final ImgTexFilterMgt imgTexFilterMgt = new ImgTexFilterMgt();
  private final GLRender glRender = new GLRender();
  private OnInfoListener onInfoListener;
  private OnErrorListener onErrorListener;
  private View preview;
  private int encodeMethod;
  private int cameraFacing;
  private boolean previewing;
  private boolean recording;
  private boolean streaming;

  public KSYStreamer(Context context) {
  }

  public void setFrontCameraMirror(boolean mirror) {
  }

  public void setRotateDegrees(int degrees) {
  }

  public void setPreviewResolution(int resolution) {
  }

  public void setTargetResolution(int resolution) {
  }

  public void setCameraCaptureResolution(int resolution) {
  }

  public void setEncodeMethod(int encodeMethod) {
    this.encodeMethod = encodeMethod;
  }

  public int getVideoEncodeMethod() {
    return encodeMethod;
  }

  public void setVideoEncodeProfile(int profile) {
  }

  public void setPreviewFps(float fps) {
  }

  public void setTargetFps(float fps) {
  }

  public void setVideoKBitrate(int initBitrate, int maxBitrate, int minBitrate) {
  }

  public void setAudioKBitrate(int bitrate) {
  }

  public void setVideoCodecId(int codecId) {
  }

  public void setVideoEncodeScene(int scene) {
  }

  public void setAudioEncodeProfile(int profile) {
  }

  public void setAudioChannels(int channels) {
  }

  public void setIFrameInterval(float seconds) {
  }

  public void setVoiceVolume(float volume) {
  }

  public void setUseDummyAudioCapture(boolean dummy) {
  }

  public void setCameraFacing(int facing) {
    this.cameraFacing = facing;
  }

  public void setDisplayPreview(GLSurfaceView view) {
    this.preview = view;
  }

  public void setDisplayPreview(TextureView view) {
    this.preview = view;
  }

  public void setOnInfoListener(OnInfoListener listener) {
    this.onInfoListener = listener;
  }

  public void setOnErrorListener(OnErrorListener listener) {
    this.onErrorListener = listener;
  }

  public CameraCapture getCameraCapture() {
    return cameraCapture;
  }

  public ImgTexFilterMgt getImgTexFilterMgt() {
    return imgTexFilterMgt;
  }

  public GLRender getGLRender() {
    return glRender;
  }

  public void startCameraPreview() {
    if (Camera.getNumberOfCameras() == 0) {
      previewing = false;
      error(ERROR_CAMERA_UNKNOWN);
      return;
    }
    previewing = true;
    info(INFO_CAMERA_INIT_DONE);
  }

  public void stopCameraPreview() {
    previewing = false;
  }

  public void switchCamera() {
    cameraFacing = cameraFacing == 0 ? 1 : 0;
  }

  public boolean startStream() {
    streaming = true;
    return true;
  }

  public boolean stopStream() {
    streaming = false;
    return true;
  }

  public boolean startRecord(String path) {
    if (!previewing) {
      error(ERROR_FILE_RECORD_FAILED);
      return false;
    }
    try {
      File file = new File(path);
      if (file.getParentFile() != null) {
        file.getParentFile().mkdirs();
      }
      file.createNewFile();
    } catch (IOException e) {
      error(ERROR_FILE_RECORD_FAILED);
      return false;
    }
    recording = true;
    info(INFO_OPEN_FILE_SUCCESS);
    return true;
  }

  public void stopRecord() {
    if (recording) {
      recording = false;
      info(INFO_FILE_RECORD_STOPPED);
    }
  }

  public void requestScreenShot(GLRender.ScreenShotListener listener) {
    if (!previewing || preview == null) {
      return;
    }
    int width = Math.max(1, preview.getWidth());
    int height = Math.max(1, preview.getHeight());
    Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    main.post(() -> listener.onBitmapAvailable(frame));
  }

  public void onResume() {
  }

  public void onPause() {
  }

  public void release() {
    previewing = false;
    recording = false;
    streaming = false;
  }

  private void info(int what) {
    OnInfoListener listener = onInfoListener;
    if (listener != null) {
      main.post(() -> listener.onInfo(what, 0, 0));
    }
  }

  private void error(int what) {
    OnErrorListener listener = onErrorListener;
    if (listener != null) {
      main.post(() -> listener.onError(what, 0, 0));
    }
  }
}
