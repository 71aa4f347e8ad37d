/*
 * Runs a comment composer that slides over the current screen and posts a text comment with
 * @mentions, or a voice comment, on a moment. initData reads the launch param and loads the
 * current user, whose id is later needed to rebuild mention spans. The text watcher opens the user
 * picker whenever "@" is typed, and onActivityResult swaps that "@" for the picked user's mention.
 * Voice mode begins only after the RECORD_AUDIO grant; RecordTouchListener then drives
 * onStatusChanged and onRecordFinished, which uploads the audio to Aliyun before creating the
 * comment. Both submit paths broadcast the returned moment and comment data locally and leave
 * through exitWithAnimation.
 */
package club.brivoza.app.moment.ui.activity;

import club.brivoza.app.moment.MomentComponent;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import club.brivoza.app.AppApplicationLike;
import club.brivoza.app.AppBaseActivity;
import club.brivoza.app.R;
import club.brivoza.app.photo.ui.AliyunUploader;
import club.brivoza.app.common.Constants;
import club.brivoza.app.config.model.entity.EnumMomentCommentStatus;
import club.brivoza.app.moment.MomentController;
import club.brivoza.app.moment.MomentNavigator;
import club.brivoza.app.moment.mention.MentionSpans;
import club.brivoza.app.moment.model.entity.MomentCommentActivityParam;
import club.brivoza.app.moment.model.entity.UserBrief;
import club.brivoza.app.moment.model.entity.VoiceComment;
import club.brivoza.app.moment.model.menum.EnumCommentType;
import club.brivoza.app.moment.model.menum.EnumUploadAliyunType;
import club.brivoza.app.moment.model.request.CreateMomentCommentParam;
import club.brivoza.app.moment.model.result.AliyunFileUrlResult;
import club.brivoza.app.moment.model.result.ReplyCommentResult;
import club.brivoza.app.user.UserModule;
import club.brivoza.app.user.model.entity.BaseUserVO;
import club.brivoza.app.utils.audio.RecordStatus;
import club.brivoza.app.utils.audio.RecordTouchListener;
import club.brivoza.app.utils.audio.SoundSizeView;

import com.ch.base.LocalBroadcastHelper;
import com.ch.base.net.ApiCallback;
import com.ch.base.net.ApiResponse;
import com.ch.base.utils.AndroidUtils;
import com.ch.base.utils.ToastUtils;

import io.reactivex.Observable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

public class MomentCommentActivity extends AppBaseActivity implements View.OnClickListener, RecordTouchListener.RecordFinishedListener, RecordTouchListener.RecordViewCallback {
    /**
     * Read from the "PARAM" extra in initData; supplies the moment, parent comment and reply ids
     * for every createComment call, and picks the title and hint.
     */
    MomentCommentActivityParam activityParam;
    /**
     * True from the start of an audio upload until the create-comment request finishes or the
     * upload fails; the record button's touch listener returns it.
     */
    boolean uploading;

    /**
     * Users picked through the @ search, in the order picked; created on the first pick and pruned
     * whenever a user's formatted mention no longer appears in the text.
     */
    private ArrayList<UserBrief> mentionedUsers;
    private BaseUserVO currentUser;
    private View backgroundView;
    private LinearLayout contentLayout;
    private EditText commentInput;
    private TextView cancelButton;
    private TextView sureButton;
    private CheckBox changeTypeCheckBox;
    private RecordTouchListener audioRecordButton;
    private TextView recorderButton;
    private SoundSizeView soundSizeView;
    private TextView recorderLabel;
    private ImageView recorderErrorIcon;
    private TextView countdownText;
    private TextView titleText;
    private RelativeLayout audioLayout;
    private VoiceComment voiceComment;
    /**
     * WORDS by default; switched to VOICE only in onPermissionSuccess and back to WORDS when the
     * checkbox is unchecked; its value is sent as the comment type.
     */
    EnumCommentType commentType = EnumCommentType.WORDS;
    /**
     * Position of the "@" that opened the user picker, or -1 when no pick is pending;
     * onActivityResult replaces or deletes the single character at this index.
     */
    private int atIndex = -1;
    /**
     * Set once the exit animation starts so later calls to exitWithAnimation return early and
     * finish is not scheduled twice.
     */
    boolean exiting = false;


    /**
     * Opens the composer with the given param and passes 0 for both transition animations, so no
     * default window animation plays; the panel handles its own exit in exitWithAnimation.
     */
    public static void start(Activity fromActivity, MomentCommentActivityParam activityParam) {
        Intent intent = new Intent(fromActivity, MomentCommentActivity.class);
        intent.putExtra("PARAM", activityParam);
        fromActivity.startActivity(intent);
        fromActivity.overridePendingTransition(0, 0);
    }

    @Override
    protected int provideLayoutResId() {
        return R.layout.activity_moment_comment;
    }


    @Override
    protected final void initView(Bundle savedInstanceState) {
        // Each lookup goes through mRootView, the inflated layout from provideLayoutResId.
        commentInput = mRootView.findViewById(R.id.edit_comment);
        sureButton = mRootView.findViewById(R.id.comment_sure);
        cancelButton = mRootView.findViewById(R.id.comment_cancel);
        backgroundView = mRootView.findViewById(R.id.v_moment_comment_bg);
        contentLayout = mRootView.findViewById(R.id.ll_moment_comment_content);
        changeTypeCheckBox = mRootView.findViewById(R.id.cb_comment_change_type);
        recorderButton = mRootView.findViewById(R.id.recorder_button);
        titleText = mRootView.findViewById(R.id.tv_comment_title);
        soundSizeView = mRootView.findViewById(R.id.ssv_recorder_dialog_icon);
        recorderErrorIcon = mRootView.findViewById(R.id.iv_recorder_dialog_error);
        recorderLabel = mRootView.findViewById(R.id.tv_recorder_dialog_label);
        countdownText = mRootView.findViewById(R.id.tv_recorder_dialog_countdown);
        audioLayout = mRootView.findViewById(R.id.rl_moment_comment_audio);
        // The activity serves as both the finish listener and the view callback, so
        // RecordTouchListener reports status, volume and countdown changes to onStatusChanged,
        // onVolumeChanged and onCountdown, and the finished file to onRecordFinished.
        audioRecordButton = new RecordTouchListener(recorderButton, this, this);
        // The keyboard is shown after a 200 ms delay instead of at once, giving the new window
        // time to lay out before the input takes focus.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AndroidUtils.showSoftInput(MomentCommentActivity.this, commentInput, true);
            }
        }, 200L);

        // Returns the uploading flag, so while an audio upload is in progress the touch is
        // reported as consumed under the View.OnTouchListener contract.
        audioRecordButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return uploading;
            }
        });
    }

    @Override
    protected final void initListener() {
        cancelButton.setOnClickListener(this);
        sureButton.setOnClickListener(this);
        backgroundView.setOnClickListener(this);
        // Unchecking restores text mode at once with no permission check: the sure button and
        // input come back, the record button is hidden and the keyboard is requested again.
        changeTypeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Switching to voice only asks for RECORD_AUDIO here; the switch itself happens in
                // onPermissionSuccess with the same request code 200.
                if (isChecked) {
                    checkPermission(200, "android.permission.RECORD_AUDIO");
                } else {
                    sureButton.setVisibility(View.VISIBLE);
                    commentType = EnumCommentType.WORDS;
                    recorderButton.setVisibility(View.GONE);
                    commentInput.setVisibility(View.VISIBLE);
                    AndroidUtils.showSoftInput(MomentCommentActivity.this, commentInput, false);
                }
            }
        });

        commentInput.addTextChangedListener(new TextWatcher() {
            // Snapshot of the whole text taken in beforeTextChanged, compared against the new text
            // to spot no-op changes and shrinking text.
            private String previousText;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                previousText = charSequence.toString();
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Equal strings mean the change did not alter the characters, for example when
                // setText below rebuilds spans over the same string; returning here keeps that
                // nested callback from pruning or reopening the picker.
                if (charSequence.toString().equals(previousText)) {
                    return;
                }
                boolean isBackDelete = false;
                // Any net shrink counts as a back-delete, whatever the edit; this only decides
                // whether the cursor is restored after the spans are rebuilt.
                if (charSequence.toString().length() < previousText.length()) {
                    isBackDelete = true;
                }

                // 移除文本中已不存在的 @ 用户，并重新生成高亮文本
                if (mentionedUsers != null && mentionedUsers.size() > 0) {
                    // Only the first user whose mention has vanished is removed on each change,
                    // because the loop breaks after rebuilding the text; a later edit handles any
                    // other stale mention.
                    for (Iterator<UserBrief> iterator = mentionedUsers.iterator(); iterator.hasNext(); ) {
                        UserBrief user = iterator.next();
                        if (!charSequence.toString().contains(MentionSpans.formatMention(user))) {
                            iterator.remove();
                            if (isBackDelete) {
                                // The cursor goes back to where the removed mention began in the
                                // old text, clamped to the new length. Example: the mention
                                // started at 12 and the text is now 10 long, so the selection goes
                                // to 10.
                                int oldIndex = previousText.indexOf(MentionSpans.formatMention(user));
                                int mentionLength = MentionSpans.formatMention(user).length();
                                StringBuilder oldContent = new StringBuilder(previousText);
                                oldContent.delete(oldIndex, oldIndex + mentionLength);
                                // Rebuilding from the current string with the pruned list redraws
                                // the spans for the remaining mentions; this needs currentUser, so
                                // it depends on loadCurrentUser having succeeded.
                                commentInput.setText(MentionSpans.buildMentionSpans(MomentCommentActivity.this, currentUser.id, charSequence.toString(), mentionedUsers));
                                commentInput.setSelection(oldIndex > commentInput.getText().toString().length() ? commentInput.getText().toString().length() : oldIndex);
                            } else {
                                commentInput.setText(MentionSpans.buildMentionSpans(MomentCommentActivity.this, currentUser.id, charSequence.toString(), mentionedUsers));
                            }
                            break;
                        }
                    }
                }

                // 输入 @ 时打开用户选择
                String nextWord = charSequence.toString().substring(start, start + count);
                if (nextWord.equals("@")) {
                    atIndex = start;
                    // The returned flow is not used; the picker is opened through MomentNavigator,
                    // and its result comes back to onActivityResult.
                    MomentComponent.getMomentFlow();
                    MomentNavigator.openAtSearchUser(MomentCommentActivity.this);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

    }

    @Override
    protected final void initData(Bundle savedInstanceState) {
        // The param is read up front; the title and hint are set only after the current user loads.
        // currentUser.id is needed whenever mention spans are rebuilt.
        if (getIntent().hasExtra("PARAM")) {
            activityParam = (MomentCommentActivityParam) getIntent().getSerializableExtra("PARAM");
        }
        // The title, hint and focus are applied only once the user loads; if the load fails they
        // are never set, and currentUser stays null.
        UserModule.sharedController().loadCurrentUser(new ApiCallback<BaseUserVO>() {
            @Override
            public void onSuccess(BaseUserVO result) {
                super.onSuccess(result);
                currentUser = result;

                // A null _commentUser means a comment on the moment itself, otherwise a reply. For
                // a status other than OPEN or PRIVACY the title is set only for the moment owner.
                // When _alias is true, each title gets the alias suffix.
                if (activityParam._commentUser == null) {
                    if (activityParam._commentStatus == EnumMomentCommentStatus.OPEN) {
                        titleText.setText(String.format("公开评论 %s", activityParam._alias ? "（已穿马甲）" : ""));
                        commentInput.setHint("所有人都能看见你的评论");
                    } else if (activityParam._commentStatus == EnumMomentCommentStatus.PRIVACY) {
                        titleText.setText(String.format("私密评论 %s", activityParam._alias ? "（已穿马甲）" : ""));
                        commentInput.setHint("只有这条内容的发布者能看到你的评论");
                    }
                    // Runs after the status branch, so for the moment owner the public title and
                    // hint replace the private ones even when the status is PRIVACY.
                    if (activityParam.isMomentOwner) {
                        titleText.setText(String.format("公开评论 %s", activityParam._alias ? "（已穿马甲）" : ""));
                        commentInput.setHint("所有人都能看见你的评论");
                    }
                } else {
                    titleText.setText(String.format("回复 %s", activityParam._alias ? "（已穿马甲）" : ""));
                    commentInput.setHint("回复 " + activityParam._commentUser.getShowName());
                }
                commentInput.requestFocus();
            }

            @Override
            public void onError(ApiResponse errorBean) {
                super.onError(errorBean);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });

    }

    @Override
    public void onPermissionSuccess(int requestCode, List<String> grantedPermissions) {
        // Only request code 200, the RECORD_AUDIO request from the type checkbox, switches to
        // voice mode; any other granted code is ignored.
        switch (requestCode) {
            case 200:
                // Voice comments are sent as soon as a recording finishes, so the sure button is
                // hidden; the text input and keyboard are hidden along with it.
                sureButton.setVisibility(View.GONE);
                commentType = EnumCommentType.VOICE;
                // 录音权限通过后，显示录音按钮
                recorderButton.setVisibility(View.VISIBLE);
                commentInput.setVisibility(View.GONE);
                AndroidUtils.hideSoftInput(this, contentLayout);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRecordFinished(String audioLength, String audioPath) {
        // A new VoiceComment is built from each finished recording, holding the local file path
        // until the upload replaces it with the remote URL.
        voiceComment = new VoiceComment();
        voiceComment.time = audioLength;
        voiceComment.url = audioPath;
        final VoiceComment voice = voiceComment;
        if (commentType == EnumCommentType.VOICE && voice == null) {
            ToastUtils.showShort("语音发送失败");
            hideProgress();
        } else if (!TextUtils.isEmpty(voice.url) && !"0".equals(voice.time)) {
            uploading = true;
            showProgress();
            // Two chained requests: the local file goes to Aliyun as AUDIO, and only on success is
            // the comment created with the returned finalUrl. Text and mention ids are passed as
            // null.
            AliyunUploader.Companion.uploadFile(EnumUploadAliyunType.AUDIO, new File(voice.url), new ApiCallback<AliyunFileUrlResult>() {
                @Override
                public void onSuccess(AliyunFileUrlResult result) {
                    super.onSuccess(result);
                    voice.url = result.finalUrl;

                    MomentComponent.getMomentController().createComment(new CreateMomentCommentParam(
                            activityParam.momentId,
                            activityParam.parentCommentId,
                            activityParam.replyCommentId,
                            commentType.getValue(), null, null, voice
                    ), new ApiCallback<ReplyCommentResult>() {
                        @Override
                        public void onSuccess(ReplyCommentResult result) {
                            super.onSuccess(result);
                            ToastUtils.showShort("评论提交成功");

                            if (result.moment != null) {
                                // Unlike the text path, this broadcast carries the moment plus the
                                // comment and parent comment as extras, in addition to the
                                // separate detail broadcasts below.
                                Intent updateMomentListIntent = new Intent(Constants.BroadcastActions.UPDATE_MOMENT_LIST_COMMENT);
                                updateMomentListIntent.putExtra(Constants.BroadcastActions.UPDATE_MOMENT_LIST_COMMENT, result.moment);
                                updateMomentListIntent.putExtra(Constants.BroadcastActions.UPDATE_MOMENT_DETAIL_COMMENT, result.comment);
                                updateMomentListIntent.putExtra(Constants.BroadcastActions.UPDATE_MOMENT_COMMENT_DETAIL, result.parentComment);
                                LocalBroadcastHelper.sendIntent(updateMomentListIntent);
                            }
                            if (result.comment != null) {
                                Intent updateMomentDetailIntent = new Intent(Constants.BroadcastActions.UPDATE_MOMENT_DETAIL_COMMENT);
                                updateMomentDetailIntent.putExtra(Constants.BroadcastActions.UPDATE_MOMENT_DETAIL_COMMENT, result.comment);
                                LocalBroadcastHelper.sendIntent(updateMomentDetailIntent);
                            }
                            if (result.parentComment != null) {
                                Intent updateMomentCommentDetailIntent = new Intent(Constants.BroadcastActions.UPDATE_MOMENT_COMMENT_DETAIL);
                                updateMomentCommentDetailIntent.putExtra(Constants.BroadcastActions.UPDATE_MOMENT_COMMENT_DETAIL, result.parentComment);
                                LocalBroadcastHelper.sendIntent(updateMomentCommentDetailIntent);
                            }
                            exitWithAnimation();
                        }

                        @Override
                        public void onError(ApiResponse errorBean) {
                            super.onError(errorBean);
                            ToastUtils.showShort(errorBean.getMessage());
                        }

                        // Progress and the uploading flag are cleared here whether creation
                        // succeeded or failed; an upload failure clears them in its own onError,
                        // since the comment request is never made then.
                        @Override
                        public void onFinish() {
                            hideProgress();
                            uploading = false;
                        }
                    });
                }

                @Override
                public void onError(ApiResponse errorBean) {
                    super.onError(errorBean);
                    ToastUtils.showShort(errorBean.getMessage());
                    hideProgress();
                    uploading = false;
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }
            });
        }
    }

    @Override
    public void onStatusChanged(RecordStatus status) {
        switch (status) {
            case STATE_NORMAL:
                // Back to idle: the type checkbox works again, the volume meter is reset to 0
                // through onVolumeChanged, and the label is restored in its normal color.
                changeTypeCheckBox.setClickable(true);
                recorderButton.setText("按住录制语音评论");
                recorderButton.setBackgroundResource(R.drawable.shape_bg_record_button_normal);
                audioLayout.setVisibility(View.GONE);
                onVolumeChanged(0);
                recorderLabel.setText("按住说话");
                recorderLabel.setTextColor(Color.parseColor("#FF474766"));
                soundSizeView.setVisibility(View.VISIBLE);
                recorderLabel.setVisibility(View.VISIBLE);
                recorderErrorIcon.setVisibility(View.GONE);
                countdownText.setVisibility(View.GONE);
                break;
            case STATE_RECORDING:
                //停止播放
                if (AppApplicationLike.playAudioUtil != null && AppApplicationLike.playAudioUtil.isPlaying()) {
                    AppApplicationLike.playAudioUtil.stop();
                }
                // The type checkbox is locked while recording so the mode cannot switch away from
                // voice mid-recording.
                changeTypeCheckBox.setClickable(false);
                recorderButton.setText("松开发送语音评论");
                recorderButton.setBackgroundResource(R.drawable.bg_record_button_click);
                audioLayout.setVisibility(View.VISIBLE);
                recorderLabel.setTextColor(Color.parseColor("#FF474766"));
                recorderLabel.setText("正在录制");
                soundSizeView.setVisibility(View.VISIBLE);
                recorderLabel.setVisibility(View.VISIBLE);
                recorderErrorIcon.setVisibility(View.GONE);
                countdownText.setVisibility(View.GONE);
                break;
            // The label turns red and the error icon replaces the volume meter while the finger is
            // in the cancel position.
            case STATE_WANT_CANCEL:
                recorderButton.setText("松开取消语音评论");
                recorderButton.setBackgroundResource(R.drawable.bg_record_button_click);
                audioLayout.setVisibility(View.VISIBLE);
                recorderLabel.setText("取消发送");
                recorderLabel.setTextColor(Color.parseColor("#FFC0392B"));
                soundSizeView.setVisibility(View.GONE);
                recorderLabel.setVisibility(View.VISIBLE);
                recorderErrorIcon.setVisibility(View.VISIBLE);
                countdownText.setVisibility(View.GONE);
                break;
            // Only the overlay changes here; the button text and the checkbox's clickable state
            // stay as the previous state left them.
            case STATE_TOO_SHORT:
                audioLayout.setVisibility(View.VISIBLE);
                recorderLabel.setText("录制时间太短");
                recorderLabel.setTextColor(Color.parseColor("#FFC0392B"));
                soundSizeView.setVisibility(View.GONE);
                recorderLabel.setVisibility(View.VISIBLE);
                recorderErrorIcon.setVisibility(View.VISIBLE);
                countdownText.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onVolumeChanged(int i) {
        soundSizeView.setProgress(i);
    }

    @Override
    public void onCountdown(int i) {
        countdownText.setText(String.valueOf(i));
        soundSizeView.setVisibility(View.GONE);
        recorderLabel.setVisibility(View.VISIBLE);
        recorderErrorIcon.setVisibility(View.GONE);
        countdownText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.comment_cancel:
                exitWithAnimation();
                break;
            case R.id.comment_sure:
                String content = commentInput.getText().toString();
                // Empty text is rejected only in WORDS mode. In VOICE mode the sure button is
                // hidden, and comments are sent from onRecordFinished instead.
                if (commentType == EnumCommentType.WORDS && TextUtils.isEmpty(content)) {
                    ToastUtils.showShort("请输入评论内容");
                    return;
                }
                AndroidUtils.hideSoftInput(this, commentInput);
                showProgress();
                ArrayList<String> atIds = null;
                // Each mention still in the text is rewritten as "@" plus the user id and a space
                // (a user with id 42 becomes "@42 "), and users whose mention was deleted are
                // dropped; atIds then lists the remaining ids in pick order, or stays null when
                // there are none.
                if (mentionedUsers != null && mentionedUsers.size() > 0) {
                    atIds = new ArrayList<>();
                    for (Iterator<UserBrief> iterator = mentionedUsers.iterator(); iterator.hasNext(); ) {
                        UserBrief user = iterator.next();
                        if (!content.contains(MentionSpans.formatMention(user))) {
                            iterator.remove();
                        } else {
                            content = content.replace(MentionSpans.formatMention(user), String.format("@%s ", user.id));
                        }
                    }
                    for (UserBrief user : mentionedUsers) {
                        atIds.add(user.id);
                    }
                }
                // Voice is passed as null on this path; progress is hidden in onFinish whether the
                // request succeeds or fails.
                MomentComponent.getMomentController().createComment(new CreateMomentCommentParam(
                        activityParam.momentId,
                        activityParam.parentCommentId,
                        activityParam.replyCommentId,
                        commentType.getValue(), atIds, content, null), new ApiCallback<ReplyCommentResult>() {
                    @Override
                    public void onSuccess(ReplyCommentResult result) {
                        super.onSuccess(result);
                        ToastUtils.showShort("评论提交成功");

                        // Each non-null part of the result goes out as its own local broadcast so
                        // the moment list, the moment detail and the comment detail screens can
                        // refresh on their own.
                        if (result.moment != null) {
                            Intent updateMomentListIntent = new Intent(Constants.BroadcastActions.UPDATE_MOMENT_LIST_COMMENT);
                            updateMomentListIntent.putExtra(Constants.BroadcastActions.UPDATE_MOMENT_LIST_COMMENT, result.moment);
                            LocalBroadcastHelper.sendIntent(updateMomentListIntent);
                        }
                        if (result.comment != null) {
                            Intent updateMomentDetailIntent = new Intent(Constants.BroadcastActions.UPDATE_MOMENT_DETAIL_COMMENT);
                            updateMomentDetailIntent.putExtra(Constants.BroadcastActions.UPDATE_MOMENT_DETAIL_COMMENT, result.comment);
                            LocalBroadcastHelper.sendIntent(updateMomentDetailIntent);
                        }
                        if (result.parentComment != null) {
                            Intent updateMomentCommentDetailIntent = new Intent(Constants.BroadcastActions.UPDATE_MOMENT_COMMENT_DETAIL);
                            updateMomentCommentDetailIntent.putExtra(Constants.BroadcastActions.UPDATE_MOMENT_COMMENT_DETAIL, result.parentComment);
                            LocalBroadcastHelper.sendIntent(updateMomentCommentDetailIntent);
                        }
                        exitWithAnimation();
                    }

                    @Override
                    public void onError(ApiResponse errorBean) {
                        super.onError(errorBean);
                        ToastUtils.showShort(errorBean.getMessage());
                    }

                    @Override
                    public void onFinish() {
                        hideProgress();
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 7777 is handled. On success the "@" at atIndex becomes the picked
        // user's formatted mention, the spans are rebuilt and the cursor moves to the end. On any
        // other result the lone "@" is deleted and the cursor returns to where it was.
        if (requestCode == 7777) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && data.hasExtra("SELECT_USER")) {
                    if (mentionedUsers == null) {
                        mentionedUsers = new ArrayList<>();
                    }
                    // LinkMovementMethod makes the mention spans in the input respond to touches.
                    commentInput.setMovementMethod(LinkMovementMethod.getInstance());
                    UserBrief userBrief = (UserBrief) data.getSerializableExtra("SELECT_USER");
                    mentionedUsers.add(userBrief);
                    StringBuilder stringBuilder = new StringBuilder(commentInput.getText().toString());
                    // Replaces the one-character "@" at atIndex. For atIndex 5 this replaces the
                    // range 5 to 6 with the mention text, leaving everything before and after in
                    // place.
                    stringBuilder.replace(atIndex, atIndex + 1, MentionSpans.formatMention(userBrief));
                    commentInput.setText(MentionSpans.buildMentionSpans(MomentCommentActivity.this, currentUser.id, stringBuilder.toString(), mentionedUsers));
                    commentInput.setSelection(commentInput.getText().toString().length());
                    atIndex = -1;
                }
            } else {
                // The lone "@" is deleted through the Editable, which fires the text watcher; that
                // deletion is not an "@" insertion, so the picker does not open again.
                commentInput.getText().delete(atIndex, atIndex + 1);
                commentInput.setSelection(atIndex);
                atIndex = -1;
            }
        }
    }

    /**
     * 评论框退出动画
     */
    void exitWithAnimation() {
        // Guards against running twice, for example when back is pressed during the exit, or when
        // cancel and a successful submit both call this method.
        if (exiting) {
            return;
        }
        AndroidUtils.hideSoftInput(MomentCommentActivity.this, commentInput);
        Animation anim = AnimationUtils.loadAnimation(MomentCommentActivity.this, R.anim.dwon_exit);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                exiting = true;
                // finish is called 170 ms after the animation starts rather than in
                // onAnimationEnd, so the activity closes while the slide-down is still running.
                Observable.timer(170L, TimeUnit.MILLISECONDS)
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new io.reactivex.functions.Consumer<Object>() {
                            @Override
                            public void accept(Object o) throws Exception {
                                finish();
                            }
                        });
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        contentLayout.startAnimation(anim);
    }

    @Override
    public void finish() {
        // Any recording still in progress is cancelled before the activity closes, so leaving by
        // back, cancel or a successful submit does not leave the recorder running.
        if (audioRecordButton.isRecording()) {
            audioRecordButton.cancel();
        }
        super.finish();
        // Applies alpha_exit as the closing transition with no enter animation for the screen
        // beneath.
        overridePendingTransition(0, R.anim.alpha_exit);
    }

    @Override
    public void onBackPressed() {
        // Back runs the same animated exit as the cancel button, so the same guard and the same
        // recording cancel apply.
        exitWithAnimation();
    }

}
