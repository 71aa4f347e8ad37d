/*
 * Turns a view into a voice-record control. In touch mode the user holds to record and releases to
 * end; in click mode one tap starts and a second tap ends. Once the recorder reports a start, a
 * 100 ms tick stream counts down from 60 seconds and pushes the countdown and current level to the
 * RecordStatusListener. A status change is reported only when the status actually differs. A
 * recording shorter than two seconds shows STATE_TOO_SHORT for one second before it is resolved.
 * Success, failure and cancel callbacks all reset the timers and the status.
 */
package club.brivoza.app.utils.audio;

import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.ch.base.log.Logger2;
import com.ch.base.utils.AppUtils;
import com.ch.base.utils.ToastUtils;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.media.record.IAudioRecordCallback;
import com.netease.nimlib.sdk.media.record.RecordType;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class VoiceRecordButton implements View.OnClickListener, View.OnTouchListener, IAudioRecordCallback {

	public interface RecordCompleteListener {
		void onRecorderComplete(String audioLength, String audioPath);
	}

	public interface RecordStatusListener {
		void onStatusChange(RecordStatus status);

		void upAudioLevel(int level);

		void recordCountdown(int countdown);
	}

	/**
	 * Overwritten in the constructor with 50 dp in pixels; compared against vertical finger travel
	 * only.
	 */
	public int slideThreshold = 50;

	private RecordStatusListener statusListener;
	private RecordCompleteListener recordCompleteListener;
	private AudioRecorderWrapper recorder;

	private Disposable pressDisposable;
	private Disposable countdownDisposable;
	private Disposable tooShortDisposable;
	private RecordStatus status = RecordStatus.STATE_NORMAL;

	/**
	 * Set after the 60-second countdown ends with a synthesized release, so the user's real
	 * ACTION_UP is then ignored; cleared on the next press.
	 */
	private boolean autoStopped = false;
	private int downX;
	private int downY;
	// 录音模式，如果为false，表示单击模式
	private boolean touchMode = false;

	private View view;
	/**
	 * Whole seconds elapsed since onRecordStart, taken from the tick count; 0 after reset.
	 */
	private int countdownSeconds;

	/**
	 * Click mode: a tap while idle starts recording, and a tap while recording resolves it.
	 */
	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		if (v == view) {
			if (recorder.isRecording()) {
				if (recorder.isRecording() && countdownSeconds >= 2 || status == RecordStatus.STATE_WANT_CANCEL) {
					if (status == RecordStatus.STATE_RECORDING) {
						cancelRecording();
					} else if (status == RecordStatus.STATE_WANT_CANCEL) {
						finishRecording();
					}
				} else {
					// A tap under two seconds shows STATE_TOO_SHORT. One second later the
					// recording is finished if it still runs, otherwise the state is reset.
					setStatus(RecordStatus.STATE_TOO_SHORT);
					if (tooShortDisposable != null) {
						tooShortDisposable.dispose();
					}
					tooShortDisposable = Observable.timer(1000, TimeUnit.MILLISECONDS)
							.subscribeOn(Schedulers.io())
							.observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
						@Override
						public void accept(Long aLong) throws Exception {
							if (recorder.isRecording()) {
								finishRecording();
							} else {
								reset();
							}
						}
					});
				}
			} else {
				// 音视频通话时，不允许打开录音
				if (NimUIKit.getSugarAppProvider().isAVChating()) {
					ToastUtils.showShort("你在连麦中，操作失败");
				} else {
					if (!recorder.isRecording()) {
						autoStopped = false;
						recorder.startRecord();
					}
				}

			}
		}
	}

	/**
	 * The outer listener sees each event first and can consume it. This method always returns true
	 * so the view receives the whole gesture.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		int x = (int) event.getX();
		int y = (int) event.getY();

		boolean disableFromOuter = outerTouchListener != null
				&& outerTouchListener.onTouch(v, event);
		if (disableFromOuter) {
			return true;
		}

		switch (action) {
			case MotionEvent.ACTION_DOWN:
				// 不可用状态，且短时间内不会变为可用，显示无法录音
				if (NimUIKit.getSugarAppProvider().isAVChating()) {
					ToastUtils.showShort("你在连麦中，操作失败");
				} else {
					downX = (int) event.getX();
					downY = (int) event.getY();
					if (!recorder.isRecording()) {
						autoStopped = false;
						if (pressDisposable != null) {
							pressDisposable.dispose();
						}
						// 按住期间禁止父布局拦截触摸事件
						v.getParent().requestDisallowInterceptTouchEvent(true);
						// Ticks roughly every millisecond and starts recording on the first tick
						// above 200, so a hold of about 200 ms is needed. Lifting sooner disposes
						// the stream and nothing is recorded.
						Observable.interval(0, 1, TimeUnit.MILLISECONDS)
								.subscribeOn(Schedulers.io())
								.observeOn(AndroidSchedulers.mainThread())
								.doOnSubscribe(new Consumer<Disposable>() {
									@Override
									public void accept(Disposable disposable) throws Exception {
										pressDisposable = disposable;
									}
								})
								.subscribe(new Consumer<Long>() {
									@Override
									public void accept(Long aLong) throws Exception {
										// 按住超过200毫秒后开始录音
										if (aLong > 200) {
											recorder.startRecord();
											pressDisposable.dispose();
										}
									}
								});
					}

				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Cancels a pending delayed start for a quick tap.
				if (pressDisposable != null) {
					pressDisposable.dispose();
				}
				if (!autoStopped) {
					// Resolved right away only after at least two seconds of recording or after
					// sliding out; anything else goes to the too-short path.
					if ((recorder.isRecording() && countdownSeconds >= 2) || status == RecordStatus.STATE_WANT_CANCEL) {
						if (status == RecordStatus.STATE_RECORDING) {
							cancelRecording();
						} else if (status == RecordStatus.STATE_WANT_CANCEL) {
							finishRecording();
						}
					} else {
						setStatus(RecordStatus.STATE_TOO_SHORT);
						if (tooShortDisposable != null) {
							tooShortDisposable.dispose();
						}
						// The handle is saved through doOnSubscribe so reset() or the next release
						// can dispose it.
						Observable.timer(1000, TimeUnit.MILLISECONDS)
								.subscribeOn(Schedulers.io())
								.observeOn(AndroidSchedulers.mainThread())
								.doOnSubscribe(new Consumer<Disposable>() {
									@Override
									public void accept(Disposable disposable) throws Exception {
										tooShortDisposable = disposable;
									}
								})
								.subscribe(new Consumer<Long>() {
									@Override
									public void accept(Long aLong) throws Exception {
										if (recorder.isRecording()) {
											finishRecording();
										} else {
											reset();
										}
									}
								});

					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// Only vertical travel beyond slideThreshold in either direction counts as sliding
				// out; x is ignored.
				if (recorder.isRecording()) {
					boolean moveOut = isFingerOutOfBounds(x, y);
					if (moveOut) {
						setStatus(RecordStatus.STATE_WANT_CANCEL);
					} else {
						setStatus(RecordStatus.STATE_RECORDING);
					}
				}
				break;
		}
		return true;
	}

	public VoiceRecordButton(View view, boolean touchMode,
	                         RecordStatusListener statusListener, RecordCompleteListener recordCompleteListener) {
		this.statusListener = statusListener;
		this.recordCompleteListener = recordCompleteListener;
		this.touchMode = touchMode;

		recorder = new AudioRecorderWrapper(view.getContext(), this);
		// The level cap is 48 dp in pixels; at density 3 this is 144, so upAudioLevel gets 1 to
		// 144.
		int maxVolume = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, view.getContext().getResources().getDisplayMetrics());
		recorder.setMaxVolume(maxVolume);

		this.view = view;
		if (touchMode) {
			this.view.setOnTouchListener(this);
		} else {
			this.view.setOnClickListener(this);
		}

		slideThreshold = AppUtils.dipToPx(50);
	}

	@Override
	public void onRecordReady() {
		Logger2.info("maodou", "onRecordReady: ");
	}

	@Override
	public void onRecordStart(File file, RecordType recordType) {
		Logger2.info("maodou", "onRecordStart: ");
		setStatus(RecordStatus.STATE_RECORDING);
		if (countdownDisposable != null) {
			countdownDisposable.dispose();
		}
		// take(601) emits ticks 0 to 600, covering 0 to 60 seconds. Tick 25 gives 2500/1000 = 2
		// elapsed seconds (integer division) and a countdown of 58; tick 600 gives 0, then
		// onComplete runs.
		Observable.interval(0, 100, TimeUnit.MILLISECONDS)
				.take(601)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.doOnSubscribe(new Consumer<Disposable>() {
					@Override
					public void accept(Disposable disposable) throws Exception {
						countdownDisposable = disposable;
					}
				})
				.map(new Function<Long, Integer>() {
					@Override
					public Integer apply(Long aLong) throws Exception {
						// 每帧100毫秒，1分钟=600帧
						countdownSeconds = Math.round(aLong * 100 / 1000);
						return 60 - countdownSeconds;
					}
				}).subscribe(new Observer<Integer>() {
			@Override
			public void onSubscribe(Disposable d) {
			}

			@Override
			public void onNext(Integer integer) {
				statusListener.recordCountdown(integer);
				// 更新音量
				statusListener.upAudioLevel(recorder.getVolume());
			}

			@Override
			public void onError(Throwable e) {
			}

			@Override
			public void onComplete() {
				// Touch mode replays a release at the press point so the normal release logic
				// runs; click mode cancels instead.
				if (touchMode) {
					long now = SystemClock.uptimeMillis();
					MotionEvent me = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, downX, downY, 0);
					VoiceRecordButton.this.onTouch(view, me);
					autoStopped = true;
				} else {
					cancelRecording();
				}
			}
		});
	}

	@Override
	public void onRecordSuccess(File file, long audioTime, RecordType recordType) {
		Logger2.info("maodou", "onRecordSuccess: ");
		if (recordCompleteListener != null) {
			// 毫秒换算为秒
			String audioLength = String.valueOf(Math.round(audioTime / 1000f));
			recordCompleteListener.onRecorderComplete(audioLength, file.getAbsolutePath());
		}
		reset();
	}

	@Override
	public void onRecordFail() {
		Logger2.info("maodou", "onRecordFail: ");
		reset();
	}

	@Override
	public void onRecordCancel() {
		Logger2.info("maodou", "onRecordCancel: ");
		reset();
	}

	private void cancelRecording() {
		recorder.cancelRecord();
	}

	public void finishRecording() {
		if (isRecording()) {
			recorder.stopAndSend();
		}
	}

	public void release() {
		if (recorder != null) {
			recorder.release();
		}
	}

	@Override
	public void onRecordReachedMaxTime(int maxTime) {
		Logger2.info("maodou", "onRecordReachedMaxTime: time=" + maxTime);
	}

	/**
	 * Stops the countdown and too-short timers so neither fires after the recording has ended.
	 */
	private void reset() {
		if (countdownDisposable != null) {
			countdownDisposable.dispose();
		}
		if (tooShortDisposable != null) {
			tooShortDisposable.dispose();
		}
		countdownSeconds = 0;
		setStatus(RecordStatus.STATE_NORMAL);
	}

	/**
	 * Example at density 3 (threshold 150 px): pressing at y 800 and moving to y 640 travels 160
	 * px, which counts as out.
	 */
	private boolean isFingerOutOfBounds(int x, int y) {
		final int tolerance = slideThreshold;
		return (downY - y) > tolerance
				|| y - downY > tolerance;
	}

	private void setStatus(RecordStatus status) {
		if (this.status != status) {
			this.status = status;
			statusListener.onStatusChange(status);
		}
	}

	/**
	 * True during the last 10 seconds of the countdown (52 s elapsed leaves 8) unless the finger
	 * has slid out.
	 */
	public boolean canSend() {
		return 60 - countdownSeconds <= 10 && status != RecordStatus.STATE_WANT_CANCEL;
	}

	/**
	 * Optional listener given first refusal on touch events in onTouch.
	 */
	private View.OnTouchListener outerTouchListener;

	public void setOnTouchListener(View.OnTouchListener onTouchListener) {
		this.outerTouchListener = onTouchListener;
	}

	public boolean isRecording() {
		return recorder.isRecording();
	}

}
