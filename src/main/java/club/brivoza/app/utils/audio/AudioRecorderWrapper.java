/*
 * Wraps the SDK AudioRecorder, configured from the UIKit options, for VoiceRecordButton. It
 * forwards start, finish and cancel to the recorder and turns its peak amplitude into a UI level.
 * Recording events go to the callback given to the constructor.
 */
package club.brivoza.app.utils.audio;

import android.content.Context;

import com.ch.base.utils.ToastUtils;
import com.netease.nim.uikit.api.UIKitOptions;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.media.record.AudioRecorder;
import com.netease.nimlib.sdk.media.record.IAudioRecordCallback;

public class AudioRecorderWrapper {
	private AudioRecorder recorder;
	private int maxVolume = 96;

	AudioRecorderWrapper(Context context, IAudioRecordCallback callback) {
		// recorder is always null in a fresh instance, so each wrapper builds its own recorder.
		if (recorder == null) {
			UIKitOptions uiKitOptions = NimUIKitImpl.getOptions();
			recorder = new AudioRecorder(context, uiKitOptions.audioRecordType, uiKitOptions.audioRecordMaxTime, callback);
		}

	}

	void startRecord() {
		try {
			recorder.startRecord();
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtils.showShort("录音失败");
		}
	}

	/**
	 * Example with maxVolume 96: amplitude 16384 gives 96*16384/32768+1 = 49, silence gives 1 and
	 * 32767 gives 96. The result stays 1 when not recording or when reading fails.
	 */
	int getVolume() {
		int volume = 1;
		if (recorder.isRecording()) {
			try {
				// 按最大振幅32768将当前振幅换算为音量
				volume = maxVolume * recorder.getCurrentRecordMaxAmplitude() / 32768 + 1;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return volume;
	}

	void release() {
		if (recorder != null) {
			// A recording still running at release is finished through stopAndSend before the
			// recorder is destroyed.
			if (recorder.isRecording()) {
				stopAndSend();
			}
			recorder.destroyAudioRecorder();
		}
	}

	public boolean isRecording() {
		return recorder.isRecording();
	}

	void stopAndSend(){
		recorder.completeRecord(true);
	}

	void cancelRecord(){
		recorder.completeRecord(false);
	}

	public void setMaxVolume(int maxVolume) {
		this.maxVolume = maxVolume;
	}
}
