/*
 * Wraps MediaRecorder for one take at a time. Each start writes a fresh UUID-named AAC file into
 * the save directory and notifies the listener once recording runs, and getAmplitude gives a
 * scaled level for volume meters; release and stop both free the recorder.
 */
package club.brivoza.app.utils.audio;

import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

public final class AudioRecorder {

    private MediaRecorder recorder;
    private String saveDir;
    private String outputPath;
    private RecorderListener listener;
    private boolean recording;
    private int maxLevel = 96;

    AudioRecorder(String saveDir) {
        this.saveDir = saveDir;
        File file = new File(saveDir);
        // A failed mkdirs is only logged, and construction continues.
        if (!file.exists() && !file.mkdirs()) {
            Log.d("md", "文件夹创建失败");
        }
    }

    final String getOutputPath() {
        return outputPath;
    }

    final void setListener(RecorderListener listener) {
        this.listener = listener;
    }

    /**
     * Any previous recorder is released first. If a setup step throws, the error is logged,
     * recording stays false and onRecordStart is not called, so the caller sees no take begin.
     */
    final void startRecording() {
        try {
            recording = false;
            release();
            String fileName = UUID.randomUUID().toString() + ".aac";
            File file = new File(saveDir, fileName);
            // outputPath is updated before setup, so it names the new file even when the start
            // later fails.
            outputPath = file.getAbsolutePath();
            recorder = new MediaRecorder();
            recorder.setOutputFile(file.getAbsolutePath());
            recorder.setAudioSamplingRate(16000);
            recorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.prepare();
            recorder.start();
            recording = true;
            if (listener != null) {
                listener.onRecordStart();
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
    }

    public final void setMaxLevel(int maxLevel) {
        this.maxLevel = maxLevel;
    }

    /**
     * With maxLevel 96, a peak of 16384 gives 1 + 96 * 16384 / 32768 = 49, and silence gives 1.
     * getMaxAmplitude reports the peak since its previous call, so each poll covers one interval.
     */
    final int getAmplitude() {
        if (recording) {
            try {
                // Scales the amplitude (0..32767) to 1..maxLevel
                return 1 + maxLevel * recorder.getMaxAmplitude() / 32768;
            } catch (Exception e) {
                e.printStackTrace();
                return 1;
            }
        }
        return 1;
    }

    /**
     * Nulling the field makes repeated calls do nothing.
     */
    final void release() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }

    final void stop() {
        release();
    }

    public interface RecorderListener {
        void onRecordStart();
    }
}
