/*
 * Runs a dialog-styled screen that replies to a moment comment, either as typed text with
 * @-mentions or as a recorded voice clip. The caller passes an EntityMsgFastReplyParam through
 * newInstance, and initData reads it and loads the current user, whose id is used when mention
 * spans are applied. Text replies go through submitComment, which rewrites mention labels into id
 * tokens before calling createComment. Voice replies arrive from VoiceRecordButton in
 * onRecorderComplete, and the file is uploaded with AliyunUploader before the comment is posted.
 * On success, both paths broadcast the returned moment, comment and parent comment locally, then
 * close through dismissWithAnimation, which the closing flag guards.
 */
package club.brivoza.app.user.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import club.brivoza.app.R;
import club.brivoza.app.moment.MomentComponent;
import club.brivoza.app.moment.MomentNavigator;
import club.brivoza.app.moment.model.entity.UserBrief;
import club.brivoza.app.moment.model.entity.VoiceComment;
import club.brivoza.app.moment.model.menum.EnumCommentType;
import club.brivoza.app.moment.model.menum.EnumUploadAliyunType;
import club.brivoza.app.moment.model.request.CreateMomentCommentParam;
import club.brivoza.app.moment.model.result.AliyunFileUrlResult;
import club.brivoza.app.moment.model.result.ReplyCommentResult;
import club.brivoza.app.moment.utils.MentionUtils;
import club.brivoza.app.moment.utils.IndexedText;
import club.brivoza.app.moment.utils.MomentHelper;
import club.brivoza.app.photo.ui.AliyunUploader;
import club.brivoza.app.ui.activity.BaseDialogActivity;
import club.brivoza.app.user.UserModule;
import club.brivoza.app.user.model.entity.BaseUserVO;
import club.brivoza.app.user.model.entity.EntityMsgFastReplyParam;
import club.brivoza.app.utils.audio.RecordStatus;
import club.brivoza.app.utils.audio.SoundSizeView;
import club.brivoza.app.utils.audio.VoiceRecordButton;
import club.brivoza.app.user.ui.dialog.UserLimitDialogs;

import com.ch.base.LocalBroadcasts;
import com.ch.base.net.APIStatus;
import com.ch.base.net.ApiCallback;
import com.ch.base.utils.AppUtils;
import com.ch.base.utils.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Acts as the click listener for its own buttons and as both the completion and status listener of
 * the VoiceRecordButton it creates in initView.
 */
public class MsgFastReplyActivity extends BaseDialogActivity implements
    View.OnClickListener,VoiceRecordButton.RecordCompleteListener,VoiceRecordButton.RecordStatusListener {

  /**
   * Selects the path a reply takes and the type value sent with it; it becomes VOICE only in
   * onPermissionSuccess and goes back to WORDS when the voice toggle is unchecked.
   */
  private EnumCommentType commentType = EnumCommentType.WORDS;
  private EditText contentEdit;
  private TextView sendButton;
  private TextView cancelButton;
  private View outsideView;
  private LinearLayout voiceLayout;
  private CheckBox voiceToggle;
  private TextView pressButton;
  private VoiceRecordButton voiceRecordButton;
  private SoundSizeView soundSizeView;
  private ImageView cancelIcon;
  private TextView hintText;
  private TextView countdownText;
  private RelativeLayout recordingLayout;
  private TextView titleText;
  /**
   * Stays null until the first mention result arrives in onActivityResult; submitComment removes
   * any entry whose label is no longer in the text.
   */
  private ArrayList<UserBrief> atUsers;
  private BaseUserVO currentUser;
  /**
   * -1 means no "@" is waiting for a user; onTextChanged sets it to the index of the typed "@",
   * and onActivityResult uses it and then resets it.
   */
  private int atPosition = -1;
  private EntityMsgFastReplyParam param;
  /**
   * True from the start of an audio upload until the comment post finishes or the upload fails;
   * the touch listener returns this value.
   */
  private boolean uploading;

  /**
   * Puts the parameter under the "PARAM" key that initData reads back, and the zero transition
   * arguments disable the opening animation.
   */
  public static void newInstance(Activity from, EntityMsgFastReplyParam param) {
    Intent intent = new Intent(from, MsgFastReplyActivity.class);
    intent.putExtra("PARAM", param);
    from.startActivity(intent);
    from.overridePendingTransition(0, 0);
  }

  /**
   * Rebuilt for every completed recording; after upload, its url is changed from the local path to
   * the uploaded file's final URL.
   */
  private VoiceComment voiceComment;

  @Override
  protected int provideLayoutResId() {
    return R.layout.activity_moment_comment;
  }

  @Override
  protected void initView(Bundle savedInstanceState) {
    contentEdit = mRootView.findViewById(R.id.et_input);
    sendButton = mRootView.findViewById(R.id.send_button);
    cancelButton = mRootView.findViewById(R.id.cancel_button);
    outsideView = mRootView.findViewById(R.id.outside_view);
    voiceLayout = mRootView.findViewById(R.id.ll_voice_layout);
    voiceToggle = mRootView.findViewById(R.id.cb_voice_toggle);
    pressButton = mRootView.findViewById(R.id.start_press_to_record_btn);
    titleText = mRootView.findViewById(R.id.title);
    soundSizeView = mRootView.findViewById(R.id.ssv_sound_size_view);
    cancelIcon = mRootView.findViewById(R.id.iv_cancel_icon);
    hintText = mRootView.findViewById(R.id.hint_text);
    countdownText = mRootView.findViewById(R.id.countdown_text);
    recordingLayout = mRootView.findViewById(R.id.ll_recording_layout);
    // the layout is the moment comment's too: this screen shows its own panel in place of the comment's
    mRootView.findViewById(R.id.ll_msg_fast_reply_content).setVisibility(View.VISIBLE);
    mRootView.findViewById(R.id.ll_moment_comment_content).setVisibility(View.GONE);

    // One object wraps pressButton and reports both recording completion and status changes back
    // to this activity.
    voiceRecordButton = new VoiceRecordButton(pressButton, true, this, this);

    // The keyboard is raised 200 ms after the views are bound, not right away.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        AppUtils.showSoftInput(getActivity(), contentEdit, true);
      }
    }, 200);

    // block recording while a voice comment is being uploaded
    voiceRecordButton.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return uploading;
      }
    });

  }

  @Override
  protected void initListener() {
    cancelButton.setOnClickListener(this);
    sendButton.setOnClickListener(this);
    outsideView.setOnClickListener(this);
    voiceToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checking only hides the keyboard and requests permission; the switch to voice mode
        // happens in onPermissionSuccess for request code 200.
        if (isChecked) {
          AppUtils.hideSoftInput(getActivity(), voiceLayout, false);
          checkPermission(200, Manifest.permission.RECORD_AUDIO);
        } else {
          // Unchecking restores text mode: send button and input visible, record button hidden,
          // keyboard shown.
          sendButton.setVisibility(View.VISIBLE);
          commentType = EnumCommentType.WORDS;
          pressButton.setVisibility(View.GONE);
          contentEdit.setVisibility(View.VISIBLE);
          AppUtils.showSoftInput(getActivity(), contentEdit, false);
        }
      }
    });

    contentEdit.addTextChangedListener(new TextWatcher() {
      // Snapshot of the text before each edit, so onTextChanged can tell real changes from no-op
      // ones, including the setText this watcher performs itself.
      private String previousText;

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        previousText = s.toString();
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Stops re-entry: when setText below replaces the text with an identical string, the
        // watcher fires again, sees equal text and returns here.
        if (TextUtils.isEmpty(s) || s.toString().equals(previousText)) {
          return;
        }
        // start + count is the caret position after the edit; typing one character at index 3
        // gives start 3, count 1, so the helper gets 4.
        IndexedText indexedText = MomentHelper.INSTANCE.onAtTextChanged(start + count, s.toString(), previousText, atUsers);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (null != atUsers) {
          // currentUser is filled asynchronously in initData; both this path and the mention
          // result read its id, empty until it has loaded.
          builder = MentionUtils.INSTANCE.applyAtSpans(getActivity(),
              builder, currentUser != null ? currentUser.id : "", indexedText.getText(), atUsers);
        }
        // The text is replaced only when the spanned result spells the same string, so styling
        // never changes the characters; the caret then goes back to the index the helper computed.
        if (indexedText.getText().equals(builder.toString())) {
          contentEdit.setText(builder);
          contentEdit.setSelection(indexedText.getIndex());
        }
        // Only the inserted slice is tested, so a single typed "@" opens the user search, while
        // pasting "a@" (count 2) does not.
        if (s.toString().substring(start, start + count).equals("@")) {
          // The "@" position is saved for onActivityResult, which places the chosen user there
          // under request code AT.
          atPosition = start;
          MomentNavigator.openAtSearchUser(getActivity());
        }
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    });
  }

  @Override
  protected void initData(Bundle savedInstanceState) {
    // The parameter is read here and again in the user callback, where the title and hint first
    // use it.
    if (getIntent().hasExtra("PARAM")) {
      param = (EntityMsgFastReplyParam) getIntent().getSerializableExtra("PARAM");
    }
    UserModule.sharedController()
        .loadCurrentUser(new ApiCallback<BaseUserVO>() {
          @Override
          public void onSuccess(BaseUserVO currentUser) {
            super.onSuccess(currentUser);
            MsgFastReplyActivity.this.currentUser = currentUser;
            if (getIntent().hasExtra("PARAM")) {
              param = (EntityMsgFastReplyParam) getIntent().getSerializableExtra("PARAM");
            }
            // Title and hint are set only after the current user loads; on failure, the layout's
            // defaults stay in place. A non-null alias adds the suffix to the title.
            titleText.setText(String.format("回复%s",
                param.getMyAlias() != null ? " （已穿马甲）" : ""));
            contentEdit.setHint("回复 " + getReplyUserShowName());
            contentEdit.requestFocus();
          }

          @Override
          public void onFailed(APIStatus status) {
            super.onFailed(status);
          }

          @Override
          public void onFinish() {
            super.onFinish();
          }
        });
  }

  @Override
  public void onPermissionSuccess(int requestCode, List<String> perms) {
    switch (requestCode) {
      case 200:
        // Request code 200 is the one passed to checkPermission when the voice toggle is checked;
        // this switches the screen into voice mode.
        sendButton.setVisibility(View.GONE);
        commentType = EnumCommentType.VOICE;
        pressButton.setVisibility(View.VISIBLE);
        contentEdit.setVisibility(View.GONE);

        AppUtils.hideSoftInput(getActivity(), voiceLayout, true);
        break;
      default:
        break;
    }
  }

  @Override
  public void onRecorderComplete(String time, String url) {
    // Called when a recording ends; the time string and local file path are passed straight into
    // the upload path.
    voiceComment = new VoiceComment();
    voiceComment.time = time;
    voiceComment.url = url;
    submitVoiceComment(voiceComment);
  }

  @Override
  public void onStatusChange(RecordStatus voiceRecordStatus) {
    switch (voiceRecordStatus) {
      // Idle state: the toggle becomes clickable again, the recording overlay is hidden and the
      // level meter is reset to zero.
      case STATE_NORMAL:
        voiceToggle.setClickable(true);
        pressButton.setText("按住录制语音评论");
        pressButton.setBackgroundResource(R.drawable.shape_bg_record_button_normal);
        recordingLayout.setVisibility(View.GONE);
        upAudioLevel(0);
        hintText.setText("按住说话");
        hintText.setTextColor(Color.parseColor("#FF474766"));
        soundSizeView.setVisibility(View.VISIBLE);
        hintText.setVisibility(View.VISIBLE);
        cancelIcon.setVisibility(View.GONE);
        countdownText.setVisibility(View.GONE);
        break;
      case STATE_RECORDING:
        // Any audio already playing through the application is stopped before recording starts.
        if (AppApplicationLike.isAudioPlaying()) {
          AppApplicationLike.stopAudio();
        }
        // The voice toggle cannot be clicked while recording, so the mode cannot switch
        // mid-recording.
        voiceToggle.setClickable(false);
        pressButton.setText("松开发送语音评论");
        pressButton.setBackgroundResource(R.drawable.bg_record_button_click);
        recordingLayout.setVisibility(View.VISIBLE);
        hintText.setTextColor(Color.parseColor("#FF474766"));
        hintText.setText("正在录制");
        soundSizeView.setVisibility(View.VISIBLE);
        hintText.setVisibility(View.VISIBLE);
        cancelIcon.setVisibility(View.GONE);
        countdownText.setVisibility(View.GONE);
        break;
      // Unlike the other states, this one leaves pressButton's text and background unchanged and
      // only swaps the overlay to the red hint and cancel icon.
      case STATE_TOO_SHORT:
        recordingLayout.setVisibility(View.VISIBLE);
        hintText.setText("录制时间太短");
        hintText.setTextColor(Color.parseColor("#FFC0392B"));
        soundSizeView.setVisibility(View.GONE);
        hintText.setVisibility(View.VISIBLE);
        cancelIcon.setVisibility(View.VISIBLE);
        countdownText.setVisibility(View.GONE);
        break;
      case STATE_WANT_CANCEL:
        pressButton.setText("松开取消语音评论");
        pressButton.setBackgroundResource(R.drawable.bg_record_button_click);
        recordingLayout.setVisibility(View.VISIBLE);
        hintText.setText("取消发送");
        hintText.setTextColor(Color.parseColor("#FFC0392B"));
        soundSizeView.setVisibility(View.GONE);
        hintText.setVisibility(View.VISIBLE);
        cancelIcon.setVisibility(View.VISIBLE);
        countdownText.setVisibility(View.GONE);
        break;
      default:
        break;
    }
  }

  @Override
  public void upAudioLevel(int audioLevel) {
    soundSizeView.setProgress(audioLevel);
  }

  @Override
  public void recordCountdown(int countdown) {
    // The countdown appears only while the recorder reports the clip as sendable, and it replaces
    // the level meter in the overlay.
    if (voiceRecordButton.canSend()) {
      countdownText.setText(String.valueOf(countdown));
      soundSizeView.setVisibility(View.GONE);
      hintText.setVisibility(View.VISIBLE);
      cancelIcon.setVisibility(View.GONE);
      countdownText.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void onClick(View v) {
    // Cancel and taps outside the panel both go through the animated dismiss; only the send button
    // submits.
    switch (v.getId()) {
      case R.id.cancel_button:
        dismissWithAnimation();
        break;
      case R.id.send_button:
        submitComment();
        break;
      case R.id.outside_view:
        dismissWithAnimation();
        break;
      default:
        break;
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {
      // Lazily creates the mention list, passes an empty id if the current user has not loaded
      // yet, and clears the pending "@" position once handled.
      case AT:
        if (atUsers == null) {
          atUsers = new ArrayList<>();
        }
        MomentHelper.INSTANCE.onAtUserSelected(getActivity(), resultCode, data,
            contentEdit, currentUser != null ? currentUser.id : "", atUsers, atPosition);
        atPosition = -1;
        break;
      default:
        break;
    }
  }

  /**
   * The local memo for the other user wins; the nickname is used when there is no user id or the
   * memo is empty. For example, an id with memo "Bob" gives "Bob", and an empty memo falls back to
   * the nickname.
   */
  public String getReplyUserShowName() {
    String showName;
    if (param.getOtherUserId() != null) {
      showName = UserModule.sharedController().getMemo(param.getOtherUserId());
      if (TextUtils.isEmpty(showName)) {
        showName = param.getOtherUserNickName();
      }
    } else {
      showName = param.getOtherUserNickName();
    }
    return showName;
  }

  /**
   * Set to true when the exit animation starts, so later calls to dismissWithAnimation do nothing.
   */
  boolean closing = false;

  /**
   * dismiss动画
   */
  private void dismissWithAnimation() {
    // Back, cancel, outside taps and successful posts all call this method, and this early return
    // stops a second exit from starting.
    if (closing) {
      return;
    }
    AppUtils.hideSoftInput(getActivity(), contentEdit, false);
    Animation animationOut = AnimationUtils.loadAnimation(getActivity(), R.anim.dwon_exit);
    animationOut.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {
        closing = true;
        // finish runs 170 ms after the animation starts, on the main thread, instead of waiting
        // for onAnimationEnd.
        Observable.timer(170, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<Long>() {
              @Override
              public void accept(Long aLong) throws Exception {
                finish();
              }
            });
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
      }

      @Override
      public void onAnimationEnd(Animation animation) {
      }
    });
    voiceLayout.startAnimation(animationOut);
  }

  @Override
  public void finish() {
    // Releases the recorder before the activity ends, and the fade-out exit transition replaces
    // the default one.
    voiceRecordButton.release();
    super.finish();
    overridePendingTransition(
        0,
        R.anim.alpha_exit
    );
  }

  @Override
  public void onBackPressed() {
    // Back goes through the animated dismiss instead of finishing at once.
    dismissWithAnimation();
  }

  private void submitComment() {
    String content = contentEdit.getText().toString();
    // The empty-text check applies only to WORDS; in voice mode the send button is hidden and
    // replies go through submitVoiceComment.
    if (commentType == EnumCommentType.WORDS && TextUtils.isEmpty(content)) {
      ToastUtils.showShort("请输入评论内容");
      return;
    }

    AppUtils.hideSoftInput(getActivity(), contentEdit, false);

    showProgress();
    // Stays null when there are no mentions, so the request then carries no id list.
    ArrayList<String> atIds = null;
    if (atUsers != null && atUsers.size() > 0) {
      atIds = new ArrayList<>();
      Iterator<UserBrief> iterator = atUsers.iterator();
      while (iterator.hasNext()) {
        UserBrief user = iterator.next();
        // Deleting a mention label from the text drops that user here; remaining labels become "@"
        // plus the user's id plus a space, and replace changes every occurrence of the label.
        if (!content.contains(MentionUtils.INSTANCE.formatAtText(user))) {
          iterator.remove();
          continue;
        }
        content = content.replace(MentionUtils.INSTANCE.formatAtText(user), String.format("@%s ", user.id));
      }
      // Ids are gathered after pruning, so the id list matches the mentions still in the rewritten
      // text.
      for (UserBrief user : atUsers) {
        atIds.add(user.id);
      }
    }
    // A text reply sends the mention ids and rewritten content with no voice object; the three ids
    // from the parameter identify the moment and comments being answered.
    MomentComponent.getMomentController().createComment(new CreateMomentCommentParam(
                param.getMomentId(),
                param.getParentCommentId(),
                param.getCommentId(),
                commentType.getValue(),
                atIds, content, null),
            new ApiCallback<ReplyCommentResult>() {
              @Override
              public void onSuccess(ReplyCommentResult result) {
                super.onSuccess(result);
                ToastUtils.showShort("评论提交成功");

                // Each non-null part of the result goes out as its own local broadcast, using the
                // action name as the extra key.
                if (result.moment != null) {
                  Intent intent = new Intent("Broadcast_UPDATE_MOMENT_LIST_COMMENT");
                  intent.putExtra("Broadcast_UPDATE_MOMENT_LIST_COMMENT", result.moment);
                  LocalBroadcasts.sendIntent(intent);
                }
                if (result.comment != null) {
                  Intent intent = new Intent("Broadcast_UPDATE_MOMENT_DETAIL_COMMENT");
                  intent.putExtra("Broadcast_UPDATE_MOMENT_DETAIL_COMMENT", result.comment);
                  LocalBroadcasts.sendIntent(intent);
                }
                if (result.parentComment != null) {
                  Intent intent = new Intent("Broadcast_UPDATE_MOMENT_COMMENT_DETAIL");
                  intent.putExtra("Broadcast_UPDATE_MOMENT_COMMENT_DETAIL", result.parentComment);
                  LocalBroadcasts.sendIntent(intent);
                }
                // The screen closes only on success; on failure it stays open with the text kept
                // so the user can retry.
                dismissWithAnimation();
              }

              @Override
              public void onFailed(APIStatus status) {
                super.onFailed(status);
                showError(status);
              }

              @Override
              public void onFinish() {
                // Runs after either outcome, so the progress indicator is always removed.
                hideProgress();
              }
            });
  }

  /**
   * Posts a voice reply in two steps: upload the local audio file, then create the comment with
   * the uploaded URL.
   */
  private void submitVoiceComment(final VoiceComment voiceComment) {

    if (commentType == EnumCommentType.VOICE && voiceComment == null) {
      ToastUtils.showShort("语音发送失败");
      hideProgress();
      return;
    }

    // A recording with an empty path or time "0" is dropped silently, with no progress shown and
    // no upload.
    if (TextUtils.isEmpty(voiceComment.url) || "0".equals(voiceComment.time)) {
      return;
    }

    // Set before the upload so the record button ignores touches until the whole sequence ends.
    uploading = true;
    showProgress();

    AliyunUploader.Companion.uploadFile(EnumUploadAliyunType.AUDIO, new File(voiceComment.url), new ApiCallback<AliyunFileUrlResult>() {
      @Override
      public void onSuccess(AliyunFileUrlResult result) {
        super.onSuccess(result);
        // The comment is posted with the server's final URL instead of the local file path.
        voiceComment.url = result.finalUrl;
        MomentComponent.getMomentController().createComment(new CreateMomentCommentParam(
                    param.getMomentId(),
                    param.getParentCommentId(),
                    param.getCommentId(),
                    commentType.getValue(),
                    null, null, voiceComment),
                new ApiCallback<ReplyCommentResult>() {
                  @Override
                  public void onSuccess(ReplyCommentResult result) {
                    super.onSuccess(result);
                    ToastUtils.showShort("评论提交成功");

                    // In this path the moment broadcast also carries the comment and parent
                    // comment as extras, besides the separate broadcasts below.
                    if (result.moment != null) {
                      Intent intent = new Intent("Broadcast_UPDATE_MOMENT_LIST_COMMENT");
                      intent.putExtra("Broadcast_UPDATE_MOMENT_LIST_COMMENT", result.moment);
                      intent.putExtra("Broadcast_UPDATE_MOMENT_DETAIL_COMMENT", result.comment);
                      intent.putExtra("Broadcast_UPDATE_MOMENT_COMMENT_DETAIL", result.parentComment);
                      LocalBroadcasts.sendIntent(intent);
                    }

                    if (result.comment != null) {
                      Intent intent = new Intent("Broadcast_UPDATE_MOMENT_DETAIL_COMMENT");
                      intent.putExtra("Broadcast_UPDATE_MOMENT_DETAIL_COMMENT", result.comment);
                      LocalBroadcasts.sendIntent(intent);
                    }

                    if (result.parentComment != null) {
                      Intent intent = new Intent("Broadcast_UPDATE_MOMENT_COMMENT_DETAIL");
                      intent.putExtra("Broadcast_UPDATE_MOMENT_COMMENT_DETAIL", result.parentComment);
                      LocalBroadcasts.sendIntent(intent);
                    }

                    dismissWithAnimation();
                  }

                  @Override
                  public void onFailed(APIStatus status) {
                    super.onFailed(status);
                    showError(status);
                  }

                  @Override
                  public void onFinish() {
                    // Cleared only when the post completes, whether it succeeded or failed, so
                    // recording stays blocked through both network steps.
                    hideProgress();
                    uploading = false;
                  }
                });
      }

      @Override
      public void onFailed(APIStatus status) {
        super.onFailed(status);
        ToastUtils.showShort(status.getMessage());
        hideProgress();
        uploading = false;
      }

      @Override
      public void onFinish() {
        super.onFinish();
      }
    });
  }

  void showError(APIStatus status) {
    // A comment over the daily limit gets the posting guide; any other failure shows its message.
    if ("moment.comment.count.limit".equals(status.getMsgCode())) {
      UserLimitDialogs.INSTANCE.showFirstPostCommentGuide(getActivity(), false, null);
    } else {
      ToastUtils.showShort(status.getMessage());
    }
  }

  /**
   * Request code used to match the mention search result in onActivityResult.
   */
  public final static int AT = 7777;
}
