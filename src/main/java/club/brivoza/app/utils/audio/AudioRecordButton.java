/*
 * A text view that records a voice comment while it is held. A press of about 100 ms starts
 * AudioRecorder, and its start callback opens the RecorderDialog and runs a 100 ms ticker that
 * tracks elapsed seconds, drives the volume meter and countdown, and ends the take after 60 s.
 * Dragging off the button switches to a cancel state, and lifting sends a VoiceComment to the
 * RecordListener, cancels the take, or reports it as too short. state is 1 idle, 2 recording and 3
 * release-to-cancel.
 */
package club.brivoza.app.utils.audio;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import club.brivoza.app.R;
import club.brivoza.app.moment.model.entity.VoiceComment;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;

public class AudioRecordButton extends AppCompatTextView implements AudioRecorder.RecorderListener {

    private AudioRecorder recorder;
    private RecorderDialog soundSizeView;
    /**
     * Starts at 0, so the layout's own label stays until the first setState call; only the values
     * 1, 2 and 3 change the view.
     */
    private int state;
    private boolean recording;
    private RecordListener listener;
    private Disposable pressDisposable;
    /**
     * Whole seconds elapsed in the current take, taken from the ticker index; reset sets it back
     * to 0.
     */
    private int duration;
    private Disposable countDisposable;
    private Disposable delayDisposable;

    public AudioRecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Takes go to the app cache dir; the recorder reports its start to onRecordStart.
        recorder = new AudioRecorder(context.getCacheDir().toString());
        recorder.setListener(this);
        soundSizeView = new RecorderDialog(context);
    }

    public void setRecordListener(RecordListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onRecordStart() {
        soundSizeView.show();
        recording = true;
        setState(2);
        // take(600) emits ticks 0 through 599 and then completes, about 60 s after the start.
        Observable.interval(100L, TimeUnit.MILLISECONDS)
                .take(600)
                .hide()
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
                        // The long division floors before rounding, so tick 25 gives 2500 / 1000 =
                        // 2 and a countdown value of 58.
                        duration = Math.round(second.longValue() * 100L / 1000L);
                        return 60 - duration;
                    }
                }).subscribe(new Observer<Integer>() {

                    @Override
                    public void onSubscribe(Disposable b) {
                    }

                    @Override
                    public void onNext(Integer integer) {
                        // Values of 10 or below begin once duration reaches 50, so the dialog
                        // counts from 10 down to 1; the countdown is withheld while the finger is
                        // in the cancel zone.
                        if (integer <= 10 && state != 3) {
                            soundSizeView.showCountdown(integer);
                        }
                        soundSizeView.updateVolume(recorder.getAmplitude());
                    }

                    @Override
                    public void onError(Throwable throwable) {
                    }

                    @Override
                    public void onComplete() {
                        // completeRecord already calls reset, so this second reset repeats it with
                        // no further visible effect.
                        completeRecord();
                        reset();
                    }

                });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (recording) {
                    break;
                }
                // Drops a pending too-short dismissal so it cannot close the dialog of the new
                // take.
                if (delayDisposable != null) {
                    delayDisposable.dispose();
                }
                // Recording starts once the press has lasted more than 100 ticks
                Observable.interval(1L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        pressDisposable = (Disposable) o;
                    }
                }).subscribe(new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        if ((Long) o > 100L) {
                            recorder.startRecording();
                            // Disposing stops the ticker, so startRecording runs once per press; a
                            // lift or cancel before this point disposes it and no take starts.
                            pressDisposable.dispose();
                        }
                    }
                });
                break;
            case MotionEvent.ACTION_MOVE:
                if (recording) {
                    // The touch counts as leaving when it is outside the button horizontally or
                    // more than 50 px above or below it; for example, y = -60 switches to state 3.
                    boolean cancel = x < 0 || x > getWidth() || y < -50 || y > getHeight() + 50;
                    if (cancel) {
                        setState(3);
                    } else {
                        setState(2);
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
                // && binds tighter than ||, so this reads as (recording and at least 2 s) or the
                // cancel state. A lift before the recorder started, or within 2 s, falls to the
                // too-short branch.
                if (recording && duration >= 2 || state == 3) {
                    if (state == 2) {
                        completeRecord();
                    } else if (state == 3) {
                        soundSizeView.dismiss();
                        cancelRecord();
                    }
                } else {
                    // cancelRecord stops the recorder and ticker at once, while the message stays
                    // up for a second until the timer dismisses the dialog.
                    soundSizeView.showSpeechTooShort();
                    cancelRecord();
                    if (delayDisposable != null) {
                        delayDisposable.dispose();
                    }
                    Observable.timer(1000L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(new Consumer() {
                        @Override
                        public void accept(Object o) throws Exception {
                            delayDisposable = (Disposable) o;
                        }
                    }).subscribe(new Consumer() {
                        @Override
                        public void accept(Object o) throws Exception {
                            soundSizeView.dismiss();
                        }
                    });
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Releases the recorder before reporting, then passes the listener the elapsed whole seconds
     * as text and the file path of the take.
     */
    private void completeRecord() {
        Log.w("md", "completeRecord");
        soundSizeView.dismiss();
        recorder.release();
        if (listener != null) {
            VoiceComment comment = new VoiceComment();
            comment.time = String.valueOf(duration);
            comment.url = recorder.getOutputPath();
            listener.onRecordComplete(comment);
        }
        reset();
    }

    private void cancelRecord() {
        reset();
        recorder.stop();
    }

    /**
     * Disposing the ticker stops further countdown and volume updates and keeps its onComplete
     * from firing later.
     */
    private void reset() {
        if (countDisposable != null) {
            countDisposable.dispose();
        }
        recording = false;
        duration = 0;
        setState(1);
    }

    /**
     * Does nothing when the state is unchanged, so repeated MOVE events do not reapply the label,
     * background or dialog mode.
     */
    private void setState(int state) {
        if (this.state != state) {
            this.state = state;
            switch (state) {
                case 1:
                    setText("按住录制语音评论");
                    setBackgroundResource(R.drawable.shape_bg_record_button_normal);
                    break;
                case 2:
                    setText("松开发送语音评论");
                    setBackgroundResource(R.drawable.bg_record_button_click);
                    soundSizeView.showRecording();
                    break;
                case 3:
                    setText("松开取消语音评论");
                    setBackgroundResource(R.drawable.bg_record_button_click);
                    soundSizeView.showCancelSend();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * time holds the whole seconds as a string, and url holds the local file path.
     */
    public interface RecordListener {
        void onRecordComplete(VoiceComment comment);
    }
}
