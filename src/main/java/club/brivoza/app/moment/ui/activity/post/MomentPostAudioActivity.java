/*
 * Lets the user record a voice clip by holding a button, play it back, delete it, mark it
 * burn-after-reading, and publish it as a moment, reusing the text-post screen it extends.
 * RecordTouchListener drives recording and reports back through onStatusChanged, onVolumeChanged,
 * onCountdown and finally onRecordFinished, which stores the clip in the voice field and switches
 * the layout with updateViewState. Playback goes through the shared
 * AppApplicationLike.playAudioUtil, whose status listener is registered in initView and removed in
 * onDestroy. publish uploads the local file first and sends the moment with the returned URL, or
 * sends a words-type moment when no clip exists.
 */
package club.brivoza.app.moment.ui.activity.post;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import androidx.constraintlayout.widget.ConstraintLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import club.brivoza.app.AppApplicationLike;
import club.brivoza.app.R;
import club.brivoza.app.moment.model.entity.MomentVoice;
import club.brivoza.app.moment.model.entity.SCoterieVO;
import club.brivoza.app.moment.model.menum.EnumMomentType;
import club.brivoza.app.moment.model.menum.EnumUploadAliyunType;
import club.brivoza.app.moment.model.request.CreateMomentParam;
import club.brivoza.app.moment.model.result.AliyunFileUrlResult;
import club.brivoza.app.photo.ui.AliyunUploader;
import club.brivoza.app.user.model.entity.BaseUserVO;
import club.brivoza.app.utils.audio.AudioPlayer;
import club.brivoza.app.utils.audio.EnumPlayStatus;
import club.brivoza.app.utils.audio.RecordStatus;
import club.brivoza.app.utils.audio.RecordTouchListener;
import club.brivoza.app.utils.audio.SoundSizeView;
import club.brivoza.app.utils.audio.VoiceViewHolder;

import com.ch.base.net.ApiCallback;
import com.ch.base.net.ApiResponse;
import com.ch.base.utils.AndroidUtils;
import com.ch.base.utils.ToastUtils;
import com.kyleduo.switchbutton.SwitchButton;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MomentPostAudioActivity extends MomentPostTextActivity implements RecordTouchListener.RecordFinishedListener, RecordTouchListener.RecordViewCallback {

    /**
     * The extras are stored under the keys extra_coterie and USER_INFO, so any code reading them
     * back must use exactly these keys.
     */
    public static void start(Activity context, SCoterieVO coterieVO, BaseUserVO mineVO) {
        Intent starter = new Intent(context, MomentPostAudioActivity.class);
        starter.putExtra("extra_coterie", coterieVO);
        starter.putExtra("USER_INFO", mineVO);
        context.startActivity(starter);
    }

    private LinearLayout recordButton;
    private ImageView errorIcon;

    private SoundSizeView soundSizeView;
    private TextView labelText;
    private TextView countdownText;

    /**
     * Touch handler attached to recordButton; this activity receives both its finish callback and
     * its view-state callbacks.
     */
    private RecordTouchListener recordDialog;

    private RelativeLayout recordedLayout;
    private ConstraintLayout audioLayout;
    private ImageView audioIcon;

    private TextView deleteText;
    private TextView timeText;

    private VoiceViewHolder audioAnimator;
    /**
     * A single animation instance that playStatusListener swaps into audioIcon and starts or stops
     * as playback status changes.
     */
    AnimationDrawable playAnimation;

    private TextView tipsText;

    private SwitchButton burnSwitch;
    private ImageView burnIcon;

    // data
    MomentVoice voice;

    @Override
    protected final void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        recordButton = (LinearLayout) findViewById(R.id.ll_moment_post_audio_record);
        errorIcon = (ImageView) findViewById(R.id.iv_recorder_dialog_error);
        soundSizeView = (SoundSizeView) findViewById(R.id.ssv_recorder_dialog_icon);
        countdownText = (TextView) findViewById(R.id.tv_recorder_dialog_countdown);
        labelText = (TextView) findViewById(R.id.tv_recorder_dialog_label);

        recordDialog = new RecordTouchListener(recordButton, this, this);
        // The cancel threshold is given in density-scaled pixels from AndroidUtils.dp2px(50), so
        // it stays a similar physical distance on different screens.
        recordDialog.cancelDistance = AndroidUtils.dp2px(50.0F);

        recordedLayout = (RelativeLayout) findViewById(R.id.rl_moment_post_audio_recorded);
        audioLayout = (ConstraintLayout) findViewById(R.id.cl_moment_post_audio_audio);
        audioIcon = (ImageView) findViewById(R.id.iv_moment_post_audio_audio);

        timeText = (TextView) findViewById(R.id.tv_moment_post_audio_time);
        audioAnimator = new VoiceViewHolder(audioIcon, null);

        playAnimation = (AnimationDrawable) getResources().getDrawable(R.drawable.play_ainm);
        // The listener added here is removed in onDestroy; without that removal the shared player
        // would keep a reference to this screen's views.
        AppApplicationLike.playAudioUtil.addStatusListener(playStatusListener);

        deleteText = (TextView) findViewById(R.id.tv_moment_post_audio_del);
        tipsText = (TextView) findViewById(R.id.tv_moment_post_audio_tips);

        burnSwitch = (SwitchButton) findViewById(R.id.sb_moment_post_audio_burn);
        burnIcon = (ImageView) findViewById(R.id.image_moment_post_audio_burn);

        // Keeps the tip text, burn icon and clip background in step with the switch;
        // updateViewState repeats the tip and background part so a newly recorded clip also
        // matches the current switch position.
        burnSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    tipsText.setVisibility(View.VISIBLE);
                    burnIcon.setImageResource(R.mipmap.ic_burnafterreaded_a);
                    audioLayout.setBackgroundResource(R.drawable.shape_bg_moment_post_audio_burn);
                } else {
                    tipsText.setVisibility(View.GONE);
                    burnIcon.setImageResource(R.mipmap.ic_burnafterreaded);
                    audioLayout.setBackgroundResource(R.drawable.shape_bg_moment_post_audio_normal);
                }
            }
        });

        // Starts in record mode: the recorded-clip area is hidden and the record button is shown.
        updateViewState(true);

        // Request code 205 is the one the two permission overrides below look for.
        checkPermission(205, Manifest.permission.RECORD_AUDIO);

        // Stops any clip still playing from elsewhere before this screen can start its own
        // playback.
        if (AppApplicationLike.playAudioUtil != null && AppApplicationLike.playAudioUtil.isPlaying()) {
            AppApplicationLike.playAudioUtil.stop();
        }
    }

    @Override
    public final void onPermissionSuccess(int requestCode, List<String> grantedPermissions) {
        // A grant for 205 needs no further action here, so only other request codes are passed to
        // the superclass.
        if (requestCode != 205) {
            super.onPermissionSuccess(requestCode, grantedPermissions);
        }
    }

    @Override
    public final void onPermissionFailed(int requestCode, List<String> deniedPermissions) {
        // Without microphone access nothing can be recorded, so a denial of 205 closes the screen;
        // other codes go to the superclass.
        if (requestCode != 205) {
            super.onPermissionFailed(requestCode, deniedPermissions);
        } else {
            finish();
        }
    }

    @Override
    protected final void initListener() {
        super.initListener();

        // Both clicks arrive in onClick below, which tells them apart by view id.
        audioLayout.setOnClickListener(this);
        deleteText.setOnClickListener(this);
    }

    @Override
    protected final void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        descEdit.setHint("可补充文字...");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops playback and detaches the listener so the shared player neither keeps playing nor
        // updates views of a destroyed screen.
        if (AppApplicationLike.playAudioUtil != null) {
            AppApplicationLike.playAudioUtil.stop();
            AppApplicationLike.playAudioUtil.removeStatusListener(playStatusListener);
        }
    }

    @Override
    public final void onRecordFinished(String length, String path) {
        voice = new MomentVoice();
        voice.time = length;
        voice.url = path;

        timeText.setText(String.format("%s\"", voice.time));
        updateViewState(false);
    }

    // ------------------------------------------
    // PLAY
    // ------------------------------------------

    AudioPlayer.PlayStatusListener playStatusListener = new AudioPlayer.PlayStatusListener() {
        @Override
        public void onPlayStatusChange(EnumPlayStatus status) {
            // Only PLAYING and STOP are handled; any other status leaves the icon as it is.
            switch (status) {
                case PLAYING:
                    audioIcon.setImageDrawable(playAnimation);
                    playAnimation.start();
                    break;
                case STOP:
                    playAnimation.stop();
                    audioIcon.setImageResource(R.mipmap.ic_commentvoice1);
                    break;
            }
        }
    };

    // ------------------------------------------
    // RECORD
    // ------------------------------------------

    @Override
    public final void onStatusChanged(RecordStatus status) {
        // Each case sets the button background, label text and colour, and the visibility of the
        // meter, label, error icon and countdown; normal and recording show the volume meter,
        // while want-cancel and too-short replace it with the error icon and a red label.
        switch (status) {
            case STATE_NORMAL:
                recordButton.setBackgroundResource(R.mipmap.btn_recordvoice);
                labelText.setText("按住说话");
                labelText.setTextColor(Color.parseColor("#FF474766"));
                soundSizeView.setVisibility(View.VISIBLE);
                labelText.setVisibility(View.VISIBLE);
                errorIcon.setVisibility(View.GONE);
                countdownText.setVisibility(View.GONE);

                break;
            case STATE_RECORDING:
                recordButton.setBackgroundResource(R.mipmap.btn_recordvoice_a);
                labelText.setTextColor(Color.parseColor("#FF474766"));
                labelText.setText("正在录制");
                soundSizeView.setVisibility(View.VISIBLE);
                labelText.setVisibility(View.VISIBLE);
                errorIcon.setVisibility(View.GONE);
                countdownText.setVisibility(View.GONE);
                break;

            case STATE_WANT_CANCEL:
                recordButton.setBackgroundResource(R.mipmap.btn_recordvoice_a);
                labelText.setText("取消录制");
                labelText.setTextColor(Color.parseColor("#FFC0392B"));
                soundSizeView.setVisibility(View.GONE);
                labelText.setVisibility(View.VISIBLE);
                errorIcon.setVisibility(View.VISIBLE);
                countdownText.setVisibility(View.GONE);

                break;
            case STATE_TOO_SHORT:
                recordButton.setBackgroundResource(R.mipmap.btn_recordvoice_a);
                labelText.setText("录制时间太短");
                labelText.setTextColor(Color.parseColor("#FFC0392B"));
                soundSizeView.setVisibility(View.GONE);
                labelText.setVisibility(View.VISIBLE);
                errorIcon.setVisibility(View.VISIBLE);
                countdownText.setVisibility(View.GONE);

                break;
        }
    }

    @Override
    public final void onVolumeChanged(int volume) {
        // The delete path calls this with 0 to reset the meter.
        soundSizeView.setProgress(volume);
    }

    @Override
    public final void onCountdown(int second) {
        // During the countdown the number replaces the volume meter, while the label stays
        // visible.
        countdownText.setText(String.valueOf(second));
        soundSizeView.setVisibility(View.GONE);
        labelText.setVisibility(View.VISIBLE);
        errorIcon.setVisibility(View.GONE);
        countdownText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // The superclass gets the click first, so clicks on views it handles still work here.
        super.onClick(v);

        switch (v.getId()) {
            case R.id.cl_moment_post_audio_audio:
                // Acts as a toggle: a click while playing stops, otherwise it plays the clip from
                // its local path in voice.url.
                if (AppApplicationLike.playAudioUtil.isPlaying()) {
                    AppApplicationLike.playAudioUtil.stop();
                } else {
                    AppApplicationLike.playAudioUtil.play(voice.url);
                }
                break;

            case R.id.tv_moment_post_audio_del:
                // Stops playback, drops the clip, zeroes the meter and returns to record mode, so
                // the next recording starts from an empty state.
                if (AppApplicationLike.playAudioUtil != null) {
                    AppApplicationLike.playAudioUtil.stop();
                }
                voice = null;
                onVolumeChanged(0);
                updateViewState(true);
                break;
        }
    }

    // ------------------------------------------
    // HELPER
    // ------------------------------------------

    private void updateViewState(boolean enableStartRecord) {
        // True means record mode: the recorded area is hidden and the description is shown only
        // when it holds non-blank text, so "  " stays hidden. False means recorded mode: burn
        // styling follows the switch, the recorded area and description are shown and the record
        // button is hidden.
        if (enableStartRecord) {
            recordedLayout.setVisibility(View.GONE);
            if (TextUtils.isEmpty(descEdit.getText().toString().trim())) {
                descEdit.setVisibility(View.GONE);
            } else {
                descEdit.setVisibility(View.VISIBLE);
            }
            recordButton.setVisibility(View.VISIBLE);
        } else {
            if (burnSwitch.isChecked()) {
                tipsText.setVisibility(View.VISIBLE);
                audioLayout.setBackgroundResource(R.drawable.shape_bg_moment_post_audio_burn);
            } else {
                tipsText.setVisibility(View.GONE);
                audioLayout.setBackgroundResource(R.drawable.shape_bg_moment_post_audio_normal);
            }

            recordedLayout.setVisibility(View.VISIBLE);
            descEdit.setVisibility(View.VISIBLE);
            recordButton.setVisibility(View.GONE);
        }
    }

    // ------------------------------------------
    // PUBLISH
    // ------------------------------------------

    @Override
    public final void publish() {
        // The moment type starts as VOICE and is changed to WORDS below only when no clip exists.
        CreateMomentParam param = new CreateMomentParam();
        param.momentType = EnumMomentType.VOICE.getValue();

        // Publishing is blocked only when there is no clip and showNoCoterie() returns true;
        // otherwise a post with no clip goes on as text.
        if (voice == null && showNoCoterie()) {
            ToastUtils.showShort("不能交白卷哦");
            return;
        }

        // Progress is shown before either branch; the upload error path hides it again, while the
        // success path leaves it to sendMoment.
        showProgress();
        if (voice != null) {
            // The burn flag is read from the switch at publish time, not when the clip was
            // recorded.
            voice.fire = burnSwitch.isChecked();
            AliyunUploader.Companion.uploadFile(EnumUploadAliyunType.AUDIO,
                    new File(voice.url), new ApiCallback<AliyunFileUrlResult>() {
                        @Override
                        public void onSuccess2(AliyunFileUrlResult data) {
                            super.onSuccess2(data);

                            // A separate MomentVoice is sent, copying time, fire and fired and
                            // taking data.finalUrl as its url, so the local voice keeps its file
                            // path and a later publish uploads the same file again.
                            ArrayList<MomentVoice> audios = new ArrayList<>();
                            MomentVoice uploadedVoice = new MomentVoice();
                            uploadedVoice.time = voice.time;
                            uploadedVoice.fire = voice.fire;
                            uploadedVoice.fired = voice.fired;
                            uploadedVoice.url = data.finalUrl;
                            audios.add(uploadedVoice);

                            param.voices = audios;
                            sendMoment(param);
                        }

                        @Override
                        public void onError(ApiResponse error) {
                            super.onError(error);
                            ToastUtils.showShort(error.getMessage());
                            hideProgress();
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                        }
                    });
        } else {
            // With no clip the post goes out as a WORDS moment, and param.voices is never set.
            param.momentType = EnumMomentType.WORDS.getValue();
            sendMoment(param);
        }
    }

    @Override
    final int getContentLayoutId() {
        // Supplies this screen's layout to the superclass in place of the text-post layout.
        return R.layout.activity_moment_post_audio;
    }
}
