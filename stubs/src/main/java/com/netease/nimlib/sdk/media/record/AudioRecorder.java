// Stand-in for the NetEase IM SDK (com.netease.nimlib), which no registry serves in a usable version: only the
// members the app calls, working against the IM relay of the API server stand-in (see impl.ImCore).
package com.netease.nimlib.sdk.media.record;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.SystemClock;
import java.io.File;

/** Records the microphone into a file of the given type (a device part: the platform's MediaRecorder). */
public class AudioRecorder {
  private final Context context;
  private final RecordType recordType;
  private final int maxSeconds;
  private final IAudioRecordCallback callback;
  private MediaRecorder recorder;
  private File file;
  private long startedAt;

  public AudioRecorder(Context context, RecordType recordType, int maxSeconds, IAudioRecordCallback callback) {
    this.context = context;
    this.recordType = recordType;
    this.maxSeconds = maxSeconds;
    this.callback = callback;
  }

  public boolean startRecord() {
    callback.onRecordReady();
    try {
      file = new File(context.getCacheDir(), "audio_" + System.currentTimeMillis() + recordType.getFileSuffix());
      recorder = new MediaRecorder();
      recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
      recorder.setOutputFormat(recordType == RecordType.AAC ? MediaRecorder.OutputFormat.AAC_ADTS : MediaRecorder.OutputFormat.AMR_NB);
      recorder.setAudioEncoder(recordType == RecordType.AAC ? MediaRecorder.AudioEncoder.AAC : MediaRecorder.AudioEncoder.AMR_NB);
      recorder.setMaxDuration(maxSeconds * 1000);
      recorder.setOutputFile(file.getPath());
      recorder.prepare();
      recorder.start();
      startedAt = SystemClock.elapsedRealtime();
      callback.onRecordStart(file, recordType);
      return true;
    } catch (Exception e) {
      release();
      callback.onRecordFail();
      return false;
    }
  }

  public boolean isRecording() {
    return recorder != null;
  }

  public int getCurrentRecordMaxAmplitude() {
    return recorder == null ? 0 : recorder.getMaxAmplitude();
  }

  /** Stops; cancel drops the file, otherwise the callback gets it with its length in milliseconds. */
  public void completeRecord(boolean cancel) {
    if (recorder == null) return;
    long length = SystemClock.elapsedRealtime() - startedAt;
    release();
    if (cancel) {
      file.delete();
      callback.onRecordCancel();
    } else {
      callback.onRecordSuccess(file, length, recordType);
    }
  }

  public void destroyAudioRecorder() {
    release();
  }

  private void release() {
    if (recorder == null) return;
    try {
      recorder.stop();
    } catch (RuntimeException ignored) {
      // stopped before any sound was taken
    }
    recorder.release();
    recorder = null;
  }
}
