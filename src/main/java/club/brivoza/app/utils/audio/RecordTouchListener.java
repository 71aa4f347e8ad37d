/*
 * Turns any view into a hold-to-record control. A press longer than about 200 ms starts
 * AudioRecorder, and its start callback runs a 100 ms ticker that counts seconds, reports volume
 * and a final countdown to the RecordViewCallback, and finishes the take by itself after 60 s.
 * Vertical drags past cancelDistance mark the take for cancelling; lifting reports the seconds and
 * path, cancels, or shows a too-short state for a second before cancelling.
 */
package club.brivoza.app.utils.audio;

import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.ch.base.utils.AndroidUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;

public final class RecordTouchListener implements View.OnTouchListener, AudioRecorder.RecorderListener {

    /**
     * The constructor replaces this raw 50 with 50 dp converted to pixels.
     */
    public int cancelDistance = 50;
    private View view;
    private RecordViewCallback callback;
    private AudioRecorder recorder;
    private RecordStatus status;
    private Disposable pressDisposable;
    /**
     * Gets each event first, and when it returns true the event goes no further.
     */
    private View.OnTouchListener externalTouchListener;
    private RecordFinishedListener resultCallback;
    private Disposable countDisposable;
    private int elapsedSeconds;
    private Disposable completeDisposable;
    private int downX;
    private int downY;
    private boolean recording;
    /**
     * Set after the 60 s auto-finish so that the user's real lift afterwards is swallowed instead
     * of acting as a second release.
     */
    private boolean touchConsumed;

    public RecordTouchListener(View view, RecordViewCallback callback, RecordFinishedListener resultCallback) {
        status = RecordStatus.STATE_NORMAL;
        recording = false;
        touchConsumed = false;
        this.callback = callback;
        this.resultCallback = resultCallback;
        recorder = new AudioRecorder(view.getContext().getCacheDir().toString());
        // The volume scale tops out at 48 dp in pixels, so onVolumeChanged values grow with screen
        // density.
        recorder.setMaxLevel((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, view.getContext().getResources().getDisplayMetrics()));
        recorder.setListener(this);
        this.view = view;
        view.setOnTouchListener(this);
        cancelDistance = AndroidUtils.dp2px(50.0F);
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        event.getX();
        int y = (int) event.getY();
        if (externalTouchListener != null && externalTouchListener.onTouch(v, event)) {
            return true;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // The down point is kept for the cancel check and for the synthetic lift made when
                // time runs out.
                downX = (int) event.getX();
                downY = (int) event.getY();
                if (recording) {
                    break;
                }
                touchConsumed = false;
                if (pressDisposable != null) {
                    pressDisposable.dispose();
                }
                // Keeps a scrolling parent from intercepting the gesture, so MOVE and UP keep
                // arriving while the finger drifts.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                // Recording starts once the press has lasted more than 200 ticks
                Observable.interval(1L, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        pressDisposable = (Disposable) o;
                    }
                }).subscribe(new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        if ((Long) o > 200L) {
                            recorder.startRecording();
                            // Disposing stops the ticker so the recorder starts once; an earlier
                            // UP or CANCEL disposes it, and then no take begins.
                            pressDisposable.dispose();
                        }
                    }
                });
                break;
            case MotionEvent.ACTION_MOVE:
                if (recording) {
                    boolean touchCancel;
                    // Only vertical distance counts, in either direction. With cancelDistance 150
                    // px, a finger 160 px above the down point asks to cancel, and moving back
                    // within 150 px resumes recording.
                    if (downY - y > cancelDistance || y - downY > cancelDistance) {
                        touchCancel = true;
                    } else {
                        touchCancel = false;
                    }
                    if (touchCancel) {
                        setStatus(RecordStatus.STATE_WANT_CANCEL);
                    } else {
                        setStatus(RecordStatus.STATE_RECORDING);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (pressDisposable != null) {
                    pressDisposable.dispose();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (pressDisposable != null) {
                    pressDisposable.dispose();
                }
                if (touchConsumed) {
                    return true;
                }
                // && binds tighter than ||, so a finish needs a running take of at least 2 s, and
                // the cancel state always leads to a cancel.
                if (recording && elapsedSeconds >= 2 || status == RecordStatus.STATE_WANT_CANCEL) {
                    if (status == RecordStatus.STATE_RECORDING) {
                        if (resultCallback != null) {
                            // elapsedSeconds is reported before release and reset clear it.
                            resultCallback.onRecordFinished(String.valueOf(elapsedSeconds), recorder.getOutputPath());
                        }
                        recorder.release();
                        reset();
                    } else if (status == RecordStatus.STATE_WANT_CANCEL) {
                        cancel();
                    }
                } else {
                    // Also covers lifts before the recorder started. The status stays TOO_SHORT
                    // for a second, and any running recorder and ticker continue until the timer's
                    // cancel stops them.
                    setStatus(RecordStatus.STATE_TOO_SHORT);
                    if (completeDisposable != null) {
                        completeDisposable.dispose();
                    }
                    Observable.timer(1000L, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(new Consumer() {
                        @Override
                        public void accept(Object o) throws Exception {
                            completeDisposable = (Disposable) o;
                        }
                    }).subscribe(new Consumer() {
                        @Override
                        public void accept(Object o) throws Exception {
                            cancel();
                        }
                    });
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public final void onRecordStart() {
        recording = true;
        setStatus(RecordStatus.STATE_RECORDING);

        if (countDisposable != null) {
            countDisposable.dispose();
        }
        // 600 ticks of 100 ms make 60 s; with tick 0 that is 601 ticks before completion.
        Observable.interval(100L, TimeUnit.MILLISECONDS)
                .take(601L)
                .hide()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        countDisposable = (Disposable) o;
                    }
                }).map(new Function() {
                    @Override
                    public Object apply(Object o) throws Exception {
                        Long second = (Long) o;
                        // Long division floors first, so tick 57 gives 5700 / 1000 = 5 seconds and
                        // a countdown value of 55.
                        elapsedSeconds = Math.round(second.longValue() * 100L / 1000L);
                        return 60 - elapsedSeconds;
                    }
                }).subscribe(new Observer<Integer>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Integer second) {
                        // Values from 10 down to 0 are sent once elapsedSeconds reaches 50, but
                        // not while the finger is in the cancel position.
                        if (second <= 10 && status != RecordStatus.STATE_WANT_CANCEL) {
                            callback.onCountdown(second);
                        }
                        callback.onVolumeChanged(recorder.getAmplitude());
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        // Time is up: finish the recording as if the finger was lifted
                        long downTime = SystemClock.uptimeMillis();
                        // The synthetic lift reuses the down point and the current status decides
                        // the outcome, so a take held in the cancel position is cancelled rather
                        // than sent.
                        MotionEvent upTouch = MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_UP, downX, downY, 0);
                        onTouch(view, upTouch);
                        // Set only after the call, so the synthetic lift itself is not swallowed.
                        touchConsumed = true;
                    }
                });
    }

    public final void cancel() {
        reset();
        recorder.stop();
    }

    /**
     * Disposing completeDisposable also drops a pending too-short timer, so its cancel cannot fire
     * into the next take.
     */
    private void reset() {
        if (countDisposable != null) countDisposable.dispose();
        if (completeDisposable != null) completeDisposable.dispose();
        recording = false;
        elapsedSeconds = 0;
        setStatus(RecordStatus.STATE_NORMAL);
    }

    /**
     * Reports only real changes, so repeated MOVE events do not flood the callback.
     */
    private void setStatus(RecordStatus status) {
        if (this.status != status) {
            this.status = status;
            callback.onStatusChanged(status);
        }
    }

    public final void setOnTouchListener(View.OnTouchListener l) {
        externalTouchListener = l;
    }

    public final boolean isRecording() {
        return recording;
    }

    /**
     * Called on the main thread with status changes, volume levels from 1 up to the 48 dp scale,
     * and countdown seconds from 10 down to 0.
     */
    public interface RecordViewCallback {
        void onStatusChanged(RecordStatus status);

        void onVolumeChanged(int volume);

        void onCountdown(int leftSeconds);
    }

    /**
     * duration is whole seconds as text, and path is the AAC file in the cache directory.
     */
    public interface RecordFinishedListener {
        void onRecordFinished(String duration, String path);
    }
}
