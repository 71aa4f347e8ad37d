/*
 * Shows a dialog-styled screen where the user writes a text comment or records a voice comment on
 * a moment, or replies to a comment, and submits it through MomentComponent's controller. initData
 * loads the current user first, then reads the serialized "PARAM" extra to set the title and hint.
 * For moment-level comments it also restores drafts kept per moment id in MainTabActivity's shared
 * maps. Typing "@" opens a user picker (request 7777), and mentions are rewritten to user ids on
 * send. Voice mode needs RECORD_AUDIO (request 205), and a finished recording is uploaded before
 * its comment is created.
 */
package club.brivoza.app.moment.ui.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils

import club.brivoza.app.AppApplicationLike
import club.brivoza.app.R
import club.brivoza.app.club.ui.MainTabActivity
import club.brivoza.app.common.tracking.EventNames
import club.brivoza.app.common.tracking.GrowingTracker
import club.brivoza.app.common.tracking.ParamKeys
import club.brivoza.app.config.model.entity.EnumMomentCommentStatus
import club.brivoza.app.moment.MomentComponent
import club.brivoza.app.moment.model.entity.EnumCommentLevel
import club.brivoza.app.moment.model.entity.MomentCommentActivityParam
import club.brivoza.app.moment.model.entity.UserBrief
import club.brivoza.app.moment.model.entity.VoiceComment
import club.brivoza.app.moment.model.menum.EnumCommentType
import club.brivoza.app.moment.model.menum.EnumUploadAliyunType
import club.brivoza.app.moment.model.request.CreateMomentCommentParam
import club.brivoza.app.moment.model.result.AliyunFileUrlResult
import club.brivoza.app.moment.model.result.ReplyCommentResult
import club.brivoza.app.moment.utils.MentionUtils
import club.brivoza.app.moment.utils.MomentHelper
import club.brivoza.app.photo.ui.AliyunUploader
import club.brivoza.app.ui.activity.BaseDialogActivity
import club.brivoza.app.user.UserModule
import club.brivoza.app.user.model.entity.BaseUserVO
import club.brivoza.app.utils.audio.RecordStatus
import club.brivoza.app.utils.audio.VoiceRecordButton

import com.ch.base.LocalBroadcasts
import com.ch.base.log.Logger2
import com.ch.base.net.APIStatus
import com.ch.base.net.ApiCallback
import com.ch.base.utils.AppUtils
import com.ch.base.utils.ToastUtils
import com.ch.chui.dialog.DialogUtils
import com.ch.chui.dialog.EnumConfirmDialogButton

import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.activity_moment_comment.*

import java.io.File
import java.io.Serializable
import java.util.ArrayList

/**
 * Acts as its own click listener and as the VoiceRecordButton's completion and status listener, so
 * recording events arrive through onRecorderComplete, onStatusChange, upAudioLevel and
 * recordCountdown below.
 */
class MomentCommentActivity : BaseDialogActivity(), View.OnClickListener, VoiceRecordButton.RecordCompleteListener,
    VoiceRecordButton.RecordStatusListener {
    /**
     * Stays null until the getCurrentUser callback in initData reads the intent extra, so every
     * use goes through safe calls and a null check.
     */
    private var commentParam: MomentCommentActivityParam? = null
    /**
     * Wraps recorder_button with this activity as both listeners; released in finish().
     */
    private var audioButton: VoiceRecordButton? = null
    /**
     * Rebuilt for each finished recording. Its url first holds the local file path and is
     * overwritten with the uploaded file's finalUrl before the comment is created.
     */
    private var voiceComment: VoiceComment? = null
    /**
     * True from the start of a voice upload until the create call finishes or the upload fails;
     * the record button's touch listener returns it.
     */
    private var sending = false
    /**
     * Mentioned users shared with MomentHelper and MentionUtils. It is restored from and saved to
     * MainTabActivity.momentCommentAtDraft, and sendTextComment removes entries whose mention text
     * is gone.
     */
    private var atUsers: ArrayList<UserBrief>? = null

    /**
     * Only its id is used, passed to the mention helpers, with "" while it has not loaded.
     */
    private var currentUser: BaseUserVO? = null

    /**
     * Set once the settings dialog has sent the user to settings, or once the rationale has been
     * handled, so a repeated denial does not prompt again. Each tick of the voice checkbox resets
     * it.
     */
    private var onRequestAudioPermission = false
    /**
     * Set when the exit animation starts; after that hideComment returns at once, so repeated taps
     * or back presses neither rewrite the draft nor schedule a second finish.
     */
    var onFinish = false

    /**
     * Its value is sent as the comment's type. It is WORDS by default, becomes VOICE only in
     * onPermissionSuccess, and returns to WORDS when the checkbox is cleared.
     */
    private var commentType: EnumCommentType = EnumCommentType.WORDS

    /**
     * Index where the last "@" was typed, kept while the picker is open and passed to
     * onAtUserSelected; -1 means no pick is pending.
     */
    private var atStart = -1
    override fun provideLayoutResId(): Int {
        return R.layout.activity_moment_comment
    }

    override fun initView(savedInstanceState: Bundle?) {
        audioButton = VoiceRecordButton(recorder_button, true, this, this)
        // The listener returns sending, so while a voice comment is uploading or being created the
        // touch is reported as handled.
        audioButton?.setOnTouchListener { _, _ -> sending }
        // Posted so the keyboard request runs after the current layout pass has reached the edit
        // field.
        edit_comment.post { AppUtils.showSoftInput(getActivity(), edit_comment, true); }
    }

    override fun initListener() {
        comment_cancel?.setOnClickListener(this)
        comment_sure?.setOnClickListener(this)
        v_moment_comment_bg?.setOnClickListener(this)
        ll_comment_change_type?.setOnClickListener(this)
        // Ticking does not enter voice mode by itself. It only starts the permission check, and
        // onPermissionSuccess or onPermissionFailed then set the mode. Clearing the box returns to
        // text input immediately.
        cb_comment_change_type?.setOnCheckedChangeListener { _, isChecked ->
            when (isChecked) {
                true -> {
                    // Cleared on every tick so that a denial after this attempt can show the
                    // settings dialog again.
                    onRequestAudioPermission = false
                    AppUtils.hideSoftInput(getActivity(), edit_comment, false)
                    checkPermission(205, Manifest.permission.RECORD_AUDIO)
                }
                false -> {
                    comment_sure?.visibility = View.VISIBLE
                    commentType = EnumCommentType.WORDS
                    recorder_button?.visibility = View.GONE
                    edit_comment?.visibility = View.VISIBLE
                    AppUtils.showSoftInput(getActivity(), edit_comment, false)
                }
            }
        }

        // previousText is a snapshot taken before each edit, so onTextChanged can compare the old
        // and new strings.
        edit_comment?.addTextChangedListener(object : TextWatcher {
            private var previousText: String? = null
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
                previousText = charSequence.toString()
            }

            override fun onTextChanged(sequence: CharSequence, start: Int, before: Int, count: Int) {
                // Returns early for empty text and for edits that leave the characters unchanged.
                // The setText calls below trigger this watcher again, and this check stops that
                // from recursing when the characters match.
                if (TextUtils.isEmpty(sequence) || sequence.toString() == previousText) {
                    return
                }

                //@提人
                val hasAt = (atUsers?.size ?: 0) > 0
                var text: SpannableStringBuilder? = SpannableStringBuilder()
                // Receives the cursor position after the edit, the new and old strings and the
                // mentions, and returns a text plus a selection index. For example, typing one
                // character at index 3 gives start 3 and count 1, so 4 is passed.
                val atResult =
                    MomentHelper.onAtTextChanged(
                        start + count,
                        sequence.toString(),
                        previousText!!,
                        atUsers
                    )
                // Spans are built only when a mention list exists; otherwise text stays an empty
                // builder.
                if (atUsers != null) {
                    edit_comment?.movementMethod = LinkMovementMethod.getInstance()
                    text = MentionUtils.applyAtSpans(
                        getActivity(),
                        text,
                        currentUser?.id ?: "",
                        atResult.text,
                        atUsers!!
                    )
                }
                // The first branch writes back the plain result. The second applies the spanned
                // result only when its characters equal atResult.text, so mentions render as
                // spans. In any other case the field is left as typed.
                if (TextUtils.isEmpty(text.toString()) && hasAt) {
                    //取消@人的处理
                    edit_comment?.setText(atResult.text)
                    edit_comment?.setSelection(atResult.index)
                } else if (atResult.text == text.toString()) {
                    edit_comment?.setText(text)
                    edit_comment?.setSelection(atResult.index)
                }


                // Looks only at the characters just inserted, so it matches a single typed "@".
                // For example, typing "@" at index 5 gives substring(5, 6) == "@", and atStart
                // becomes 5; pasting "@ab" does not match.
                if (sequence.toString().substring(start, start + count) == "@") {
                    atStart = start
                    // The picked user comes back through onActivityResult under the same request
                    // code 7777.
                    MomentComponent.getMomentFlow().selectAtUser(getActivity(), 7777)
                }
            }

            override fun afterTextChanged(editable: Editable) {
            }
        })
    }

    override fun initData(savedInstanceState: Bundle?) {
        // Everything in this method runs inside the success callback, so the title, hint, draft
        // and tracking all wait until the current user has loaded.
        UserModule.sharedController().getCurrentUser(object : ApiCallback<BaseUserVO>() {
            override fun onSuccess(result: BaseUserVO) {
                super.onSuccess(result)
                currentUser = result
                if (intent.hasExtra("PARAM")) {
                    commentParam = intent.getSerializableExtra("PARAM") as MomentCommentActivityParam
                    // Moment-level comments get a public or private title and hint from
                    // _commentStatus; a status that is neither leaves the layout defaults. All
                    // other levels are replies whose hint names the replied user. _alias appends
                    // the alias suffix to every title.
                    if (commentParam?._commentLevel == EnumCommentLevel.COMMENT_MOMENT) {
                        if (commentParam?._commentStatus == EnumMomentCommentStatus.OPEN) {
                            tv_comment_title.text =
                                String.format("公开评论%s", if (commentParam != null && commentParam!!._alias) "（已穿马甲）" else "")
                            edit_comment.hint = "所有人都能看见你的评论"
                        } else if (commentParam?._commentStatus == EnumMomentCommentStatus.PRIVACY) {
                            tv_comment_title.text =
                                String.format("私密评论%s", if (commentParam != null && commentParam!!._alias) "（已穿马甲）" else "")
                            edit_comment.hint = "只有这条内容的发布者能看到你的评论"
                        }
                        // Checked after the status branch, so the moment owner always gets the
                        // public title and hint, even on a PRIVACY moment.
                        if (commentParam != null && commentParam!!.isMomentOwner) {
                            tv_comment_title.text =
                                String.format("公开评论%s", if (commentParam != null && commentParam!!._alias) "（已穿马甲）" else "")
                            edit_comment.hint = "所有人都能看见你的评论"
                        }
                    } else {
                        tv_comment_title?.text =
                            String.format("回复%s", if (commentParam != null && commentParam!!._alias) "（已穿马甲）" else "")
                        edit_comment?.hint = "回复${commentParam?._commentUser?.showName}"
                    }


                    // Drafts are restored only for moment-level comments, keyed by momentId.
                    // atUsers is assigned before setText so that the TextWatcher fired by setText
                    // already sees the restored mentions.
                    if (commentParam?._commentLevel == EnumCommentLevel.COMMENT_MOMENT) {
                        Logger2.warn("devuser", "momentCommentDraft: ${MainTabActivity.momentCommentDraft[getDraftKey()]}")
                        atUsers = MainTabActivity.momentCommentAtDraft[getDraftKey()]
                        edit_comment?.setText(MainTabActivity.momentCommentDraft[getDraftKey()])
                    } else {
                        // Only replies opened with fromType 5 send REPLY_OPEN.
                        if (commentParam != null && commentParam!!.fromType == 5) {
                            GrowingTracker.newEventBuilder(EventNames.REPLY_OPEN).track2()
                        }
                    }
                    // This local string shadows the commentType field inside this block. Any
                    // status other than OPEN is labelled private.
                    val commentType = if (commentParam?._commentStatus == EnumMomentCommentStatus.OPEN) "公开评论" else "私密评论"

                    val replyType = if (commentParam?._commentLevel == EnumCommentLevel.COMMENT_MOMENT) "否" else "是"

                    // Only fromType 0, 2, 3 and 4 map to a path label. Any other value gives null,
                    // and the let below then skips the COMMENT_OPEN event.
                    val commentPath = when (commentParam?.fromType) {
                        0 -> "显摆列表"
                        2 -> "用户显摆历史页"
                        3 -> "话题详情"
                        4 -> "显摆详情"
                        else -> null
                    }
                    commentPath?.let {
                        GrowingTracker.newEventBuilder(EventNames.COMMENT_OPEN)
                            .addProperty(ParamKeys.commentPath, it)
                            .addProperty(
                                ParamKeys.showTab,
                                commentParam?.momentTabName
                            )
                            .addProperty(ParamKeys.commentType, commentType)
                            .addProperty(ParamKeys.commentReply, replyType)
                            .track2()
                    }
                }

                // Runs even when the intent carries no "PARAM" extra.
                edit_comment?.requestFocus()

            }
        })
    }


    override fun onPause() {
        super.onPause()
        // Runs on every pause, including when the app-settings page opened from the permission
        // dialog comes to the front.
        audioButton?.finishRecording()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            7777 -> {
                // The list is created here if needed so onAtUserSelected always receives a
                // non-null list to add to.
                if (atUsers == null) atUsers = ArrayList()
                // The result code and data are passed through unchanged, so handling a cancelled
                // pick is left to the helper; atStart tells it where the "@" was typed.
                MomentHelper.onAtUserSelected(
                    getActivity(),
                    resultCode, data,
                    edit_comment!!,
                    currentUser?.id ?: "",
                    atUsers!!,
                    atStart
                )
                // The updated list is stored under the moment id whatever the comment level, then
                // atStart is reset to mark that no pick is pending.
                MainTabActivity.momentCommentAtDraft[getDraftKey()] = atUsers
                atStart = -1
            }
            7778 -> {
                // Returning from the app-settings page re-runs the audio check, so a permission
                // granted there switches to voice mode through onPermissionSuccess.
                checkPermission(205, Manifest.permission.RECORD_AUDIO)
            }
            else -> {
            }
        }
    }

    override fun onPermissionSuccess(requestCode: Int, deniedPermissions: MutableList<String>) {
        when (requestCode) {
            205 -> {
                // CompoundButton only notifies its listener on a real change. After a return from
                // settings the box is unchecked, so this fires the listener once more and repeats
                // the check; the second success finds the box already checked and stops.
                cb_comment_change_type.isChecked = true
                comment_sure?.visibility = View.GONE
                commentType = EnumCommentType.VOICE
                recorder_button?.visibility = View.VISIBLE
                edit_comment?.visibility = View.GONE
                // Text and send controls are swapped for the record button, so sendTextComment
                // cannot be reached while in VOICE mode.
                AppUtils.hideSoftInput(getActivity(), edit_comment, true)
            }
            else -> {
                super.onPermissionSuccess(requestCode, deniedPermissions)
            }
        }
    }

    override fun onPermissionFailed(requestCode: Int, deniedPermissions: MutableList<String>) {
        when (requestCode) {
            205 -> {
                // Clearing the box fires the listener's false branch, which restores text mode and
                // the keyboard.
                cb_comment_change_type.isChecked = false
                // The dialog appears only if neither the settings page nor the rationale has
                // already been used during this voice-mode attempt.
                if (!onRequestAudioPermission) {
                    DialogUtils.showConfirmDialog(activity, "获取录音权限失败", "需要你在手机系统设置->权限设置中为SUGAR开启录音权限才可以使用此功能。",
                        "去设置", "取消", Consumer { entity: EnumConfirmDialogButton ->
                            if (entity == EnumConfirmDialogButton.MIDDLE) {
                                //跳转到应用详情界面
                                val intent =
                                    Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                // A "package:" URI built from this app's package name makes the
                                // settings screen open on this app's detail page. The 7778 result
                                // then re-runs the permission check.
                                val uri = Uri.fromParts("package", getActivity().packageName, null)
                                intent.data = uri
                                getActivity().startActivityForResult(intent, 7778)
                                onRequestAudioPermission = true
                            }
                        })
                }

            }
            else -> {
                super.onPermissionFailed(requestCode, deniedPermissions)
            }
        }
    }

    override fun onShowRequestPermissionRationale(requestCode: Int, rationale: com.yanzhenjie.permission.g?, vararg permissions: String) {
        when (requestCode) {
            205 -> {
                // Unchecks the box, as a denial does, so text mode stays in place until permission
                // is granted.
                cb_comment_change_type.isChecked = false
                // The call on rationale runs once per tick of the voice checkbox, because the flag
                // set next is cleared only by that tick.
                if (!onRequestAudioPermission) {
                    rationale?.c()
                    onRequestAudioPermission = true
                }
            }
            else -> {
                super.onShowRequestPermissionRationale(requestCode, rationale, *permissions)
            }
        }
    }

    override fun onRecorderComplete(time: String?, filePath: String?) {
        // A new VoiceComment is built for each recording and sent at once, with no confirmation
        // step between recording and upload.
        voiceComment = VoiceComment()
        voiceComment?.time = time
        voiceComment?.url = filePath
        sendVoiceComment(voiceComment!!)
    }

    override fun onStatusChange(status: RecordStatus?) {
        // Each state sets the button text and background plus the full visibility of the overlay's
        // icon, label, error image and countdown, so states can follow one another in any order.
        if (status == null) return
        when (status) {
            RecordStatus.STATE_NORMAL -> {
                // The mode checkbox is locked in STATE_RECORDING and unlocked only here, so the
                // input mode cannot change mid-recording.
                cb_comment_change_type?.isClickable = true
                recorder_button?.text = "按住录制语音评论"
                recorder_button?.setBackgroundResource(R.drawable.shape_bg_record_button_normal)

                rl_moment_comment_audio?.visibility = View.GONE
                // Resets the level meter to 0 so the next recording starts from an empty display.
                upAudioLevel(0)
                tv_recorder_dialog_label?.text = "按住说话"
                tv_recorder_dialog_label?.setTextColor(Color.parseColor("#FF474766"))
                ssv_recorder_dialog_icon?.visibility = View.VISIBLE
                tv_recorder_dialog_label?.visibility = View.VISIBLE
                iv_recorder_dialog_error?.visibility = View.GONE
                tv_recorder_dialog_countdown?.visibility = View.GONE
            }
            RecordStatus.STATE_RECORDING -> {
                // Any audio already playing in the app is stopped before recording starts.
                if (AppApplicationLike.isAudioPlaying()) {
                    AppApplicationLike.stopAudio()
                }
                cb_comment_change_type?.isClickable = false
                recorder_button?.text = "松开发送语音评论"
                recorder_button?.setBackgroundResource(R.drawable.bg_record_button_click)

                rl_moment_comment_audio?.visibility = View.VISIBLE
                tv_recorder_dialog_label?.setTextColor(Color.parseColor("#FF474766"))
                tv_recorder_dialog_label?.text = "正在录制"
                ssv_recorder_dialog_icon?.visibility = View.VISIBLE
                tv_recorder_dialog_label?.visibility = View.VISIBLE
                iv_recorder_dialog_error?.visibility = View.GONE
                tv_recorder_dialog_countdown?.visibility = View.GONE
            }
            // The checkbox is left as STATE_RECORDING set it, so it stays unclickable while the
            // user hovers over cancel.
            RecordStatus.STATE_WANT_CANCEL -> {
                recorder_button?.text = "松开取消语音评论"
                recorder_button?.setBackgroundResource(R.drawable.bg_record_button_click)

                rl_moment_comment_audio?.visibility = View.VISIBLE
                tv_recorder_dialog_label?.text = "取消发送"
                tv_recorder_dialog_label?.setTextColor(Color.parseColor("#FFC0392B"))

                ssv_recorder_dialog_icon?.visibility = View.GONE
                tv_recorder_dialog_label?.visibility = View.VISIBLE
                iv_recorder_dialog_error?.visibility = View.VISIBLE
                tv_recorder_dialog_countdown?.visibility = View.GONE
            }
            // Only the overlay changes here; the button text and background keep whatever the
            // previous state set.
            RecordStatus.STATE_TOO_SHORT -> {
                rl_moment_comment_audio?.visibility = View.VISIBLE
                tv_recorder_dialog_label?.text = "录制时间不能短于2秒哦"
                tv_recorder_dialog_label?.setTextColor(Color.parseColor("#FFC0392B"))

                ssv_recorder_dialog_icon?.visibility = View.GONE
                tv_recorder_dialog_label?.visibility = View.VISIBLE
                iv_recorder_dialog_error?.visibility = View.VISIBLE
                tv_recorder_dialog_countdown?.visibility = View.GONE
            }
            else -> {
            }
        }
    }

    override fun upAudioLevel(value: Int) {
        // Forwards each level reported by the recorder to the icon's progress.
        ssv_recorder_dialog_icon?.setProgress(value)
    }

    override fun recordCountdown(value: Int) {
        // The countdown replaces the level icon only while audioButton.canSend() is true;
        // otherwise the tick is ignored.
        if (audioButton != null && audioButton!!.canSend()) {
            tv_recorder_dialog_countdown?.text = value.toString()
            ssv_recorder_dialog_icon?.visibility = View.GONE
            tv_recorder_dialog_label?.visibility = View.VISIBLE
            iv_recorder_dialog_error?.visibility = View.GONE
            tv_recorder_dialog_countdown?.visibility = View.VISIBLE
        }
    }

    override fun onClick(v: View) {
        when (v) {
            ll_comment_change_type -> {
                // Toggling the box fires the same checked-change listener as tapping it directly,
                // including the permission check.
                cb_comment_change_type.isChecked = !cb_comment_change_type.isChecked
            }
            comment_cancel -> {
                hideComment()
            }
            comment_sure -> {
                sendTextComment()
            }
            v_moment_comment_bg -> {
                // A background tap closes the screen only when no recording is in progress.
                if (audioButton == null || !audioButton!!.isRecording()) {
                    hideComment()
                    AppUtils.hideSoftInput(
                        applicationContext,
                        edit_comment,
                        true
                    )
                }
            }
        }
    }

    /**
     * Non-blank text is saved as the draft only for moment-level comments. Blank or
     * whitespace-only text removes the draft at any level. The saved text is untrimmed, so "  hi "
     * is stored as is, while "   " clears it.
     */
    private fun hideComment() {
        if (onFinish) {
            return
        }
        if (!TextUtils.isEmpty(edit_comment?.text.toString().trim { it <= ' ' })) {
            if (commentParam?._commentLevel == EnumCommentLevel.COMMENT_MOMENT){
                MainTabActivity.momentCommentDraft[getDraftKey()] =
                    edit_comment?.text.toString()
            }
        } else {
            if (TextUtils.isEmpty(edit_comment?.text.toString().trim { it <= ' ' })) {
                MainTabActivity.momentCommentDraft.remove(getDraftKey())
            }
        }
        AppUtils.hideSoftInput(getActivity(), edit_comment, false)
        // onFinish is set as the animation starts, and finish() is posted 170 ms later rather than
        // waiting for onAnimationEnd.
        val listener = object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
                onFinish = true
                //延迟执行
                Handler().also {
                    it.postDelayed({
                        this@MomentCommentActivity.finish()
                    }, 170)
                }
            }

            override fun onAnimationEnd(animation: Animation?) {
            }

            override fun onAnimationRepeat(animation: Animation?) {
            }

        }
        // Slides the content panel out; the window's own exit transition is set in finish().
        val loadAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.dwon_exit)
        loadAnimation.setAnimationListener(listener)
        ll_moment_comment_content?.startAnimation(loadAnimation)
    }

    override fun finish() {
        // Releases the recorder before the activity finishes. overridePendingTransition runs after
        // super.finish() so it applies to this exit.
        audioButton?.release()
        super.finish()
        overridePendingTransition(0, R.anim.alpha_exit)
    }

    override fun onBackPressed() {
        // Back press goes through hideComment, so it saves or clears the draft and plays the exit
        // animation like the cancel button.
        hideComment()
    }

    private fun sendTextComment() {
        val commentContent = edit_comment?.text.toString()

        // The blank check applies only in WORDS mode.
        if (commentType == EnumCommentType.WORDS && commentContent.trim { it <= ' ' }.isEmpty()) {
            ToastUtils.showShort("请输入评论内容")
            return
        }
        // Strips only leading whitespace; trailing text is kept, so "  @a hi " becomes "@a hi ".
        var commentContent3 = commentContent.replace("^\\s*".toRegex(), "")

        AppUtils.hideSoftInput(getActivity(), edit_comment, false)
        showProgress()
        var atUserIds: ArrayList<String>? = null
        if ((atUsers?.size ?: 0) > 0) {
            atUserIds = ArrayList()
            // An explicit iterator allows removing entries during the loop. A user whose formatted
            // mention no longer appears in the text is dropped from atUsers. Each remaining
            // mention is replaced with "@" plus the user's id and a space, so the server receives
            // ids rather than display text.
            val iterator = atUsers!!.iterator()
            while (iterator.hasNext()) {
                val userBrief = iterator.next()
                if (!commentContent3.contains(MentionUtils.formatAtText(userBrief), false)) {
                    iterator.remove()
                } else {
                    commentContent3 = commentContent3.replace(
                        MentionUtils.formatAtText(userBrief),
                        String.format("@%s ", userBrief.id),
                        false
                    )
                }
            }
            // Ids are collected only after pruning, so atUserIds matches exactly the mentions
            // still in the text; it stays null when there were none.
            for (userBrief in atUsers!!) {
                atUserIds.add(userBrief.id)
            }
        }

        // Text comments send the rewritten content with the surviving ids and no voice object.
        MomentComponent.getMomentController()
            .createComment(
                CreateMomentCommentParam(
                    commentParam?.momentId,
                    commentParam?.parentCommentId, commentParam?.replyCommentId,
                    commentType.value,
                    atUserIds,
                    commentContent3,
                    null
                ), object : ApiCallback<ReplyCommentResult>() {
                    override fun onSuccess(data: ReplyCommentResult) {
                        super.onSuccess(data)
                        ToastUtils.showShort("评论提交成功")


                        val commentType =
                            if (commentParam?._commentStatus == EnumMomentCommentStatus.OPEN) "公开评论" else "私密评论"

                        val replyType =
                            if (commentParam?._commentLevel == EnumCommentLevel.COMMENT_MOMENT) "否" else "是"

                        // Null when the comment is not posted under an alias. With an alias, the
                        // value comes from myAlias.canChat, and a missing myAlias counts as "否".
                        val isMask = if (commentParam != null && commentParam!!._alias) {
                            commentParam?.myAlias?.let {
                                if (it.canChat) "是" else "否"
                            } ?: "否"
                        } else null

                        GrowingTracker.newEventBuilder(EventNames.COMMENT_SUBMIT)
                            .addProperty(ParamKeys.commentType, commentType)
                            .addProperty(ParamKeys.commentMask, if (commentParam != null && commentParam!!._alias) "是" else "否")
                            .addProperty(ParamKeys.commentMaskChat, isMask)
                            .addProperty(ParamKeys.commentReply, replyType)
                            .track2()

                        // Both drafts are cleared on success. The setText("") that follows
                        // triggers the TextWatcher, which returns at once on empty text.
                        MainTabActivity.momentCommentDraft.remove(getDraftKey())
                        MainTabActivity.momentCommentAtDraft.remove(getDraftKey())
                        edit_comment?.setText("")
                        // Each broadcast is sent only when the result carries that object, and
                        // each uses the same string as both action and extra key.
                        if (data.moment != null) {
                            val intent = Intent("Broadcast_UPDATE_MOMENT_LIST_COMMENT")
                            intent.putExtra(
                                "Broadcast_UPDATE_MOMENT_LIST_COMMENT",
                                data.moment as Serializable
                            )
                            LocalBroadcasts.sendIntent(intent)
                        }
                        if (data.comment != null) {
                            val intent =
                                Intent("Broadcast_UPDATE_MOMENT_DETAIL_COMMENT")
                            intent.putExtra(
                                "Broadcast_UPDATE_MOMENT_DETAIL_COMMENT",
                                data.comment as Serializable
                            )
                            LocalBroadcasts.sendIntent(intent)
                        }
                        if (data.parentComment != null) {
                            val intent =
                                Intent("Broadcast_UPDATE_MOMENT_COMMENT_DETAIL")
                            intent.putExtra(
                                "Broadcast_UPDATE_MOMENT_COMMENT_DETAIL",
                                data.parentComment as Serializable
                            )
                            LocalBroadcasts.sendIntent(intent)
                        }
                        hideComment()
                    }

                    // The screen stays open with the typed text on failure, so the user can retry.
                    override fun onFailed(status: APIStatus) {
                        super.onFailed(status)
                        MomentComponent.getMomentFlow().handleCommentFailure(getActivity(), status)

                    }

                    override fun onFinish() {
                        // Progress is hidden here rather than in onSuccess or onFailed.
                        hideProgress()
                    }
                })
    }

    private fun sendVoiceComment(voiceComment: VoiceComment) {
        // A missing file path or a time of "0" is rejected before any upload.
        if (TextUtils.isEmpty(voiceComment.url) || "0" == voiceComment.time) {
            ToastUtils.showShort("语音发送失败")
            hideProgress()
            return
        }
        // Set before the upload starts so the record button's touch listener blocks new recordings
        // until both network calls are done.
        sending = true
        showProgress()
        AliyunUploader.upload(
            EnumUploadAliyunType.AUDIO,
            File(voiceComment.url),
            object : ApiCallback<AliyunFileUrlResult>() {
                override fun onSuccess(result: AliyunFileUrlResult) {
                    super.onSuccess(result)
                    // The same VoiceComment object is updated in place, so the create call sends
                    // the uploaded location instead of the local path.
                    voiceComment.url = result.finalUrl
                    // Voice comments send no mention ids and no text, only the voice object.
                    MomentComponent.getMomentController()
                        .createComment(
                            CreateMomentCommentParam(
                                commentParam?.momentId,
                                commentParam?.parentCommentId,
                                commentParam?.replyCommentId,
                                commentType.value,
                                null,
                                null,
                                voiceComment
                            ),
                            object : ApiCallback<ReplyCommentResult>() {
                                override fun onSuccess(data: ReplyCommentResult) {
                                    super.onSuccess(data)
                                    ToastUtils.showShort("评论提交成功")
                                    // The list broadcast also carries the comment and parent
                                    // comment under their own keys, either of which may be null.
                                    // Separate detail broadcasts follow, each sent only when its
                                    // object is present.
                                    if (data.moment != null) {
                                        val intent =
                                            Intent("Broadcast_UPDATE_MOMENT_LIST_COMMENT")
                                        intent.putExtra(
                                            "Broadcast_UPDATE_MOMENT_LIST_COMMENT",
                                            data.moment as Serializable
                                        )
                                        intent.putExtra(
                                            "Broadcast_UPDATE_MOMENT_DETAIL_COMMENT",
                                            data.comment as Serializable?
                                        )
                                        intent.putExtra(
                                            "Broadcast_UPDATE_MOMENT_COMMENT_DETAIL",
                                            data.parentComment as Serializable?
                                        )
                                        LocalBroadcasts.sendIntent(intent)
                                    }

                                    if (data.comment != null) {
                                        val intent =
                                            Intent("Broadcast_UPDATE_MOMENT_DETAIL_COMMENT")
                                        intent.putExtra(
                                            "Broadcast_UPDATE_MOMENT_DETAIL_COMMENT",
                                            data.comment as Serializable
                                        )
                                        LocalBroadcasts.sendIntent(intent)
                                    }

                                    if (data.parentComment != null) {
                                        val intent =
                                            Intent("Broadcast_UPDATE_MOMENT_COMMENT_DETAIL")
                                        intent.putExtra(
                                            "Broadcast_UPDATE_MOMENT_COMMENT_DETAIL",
                                            data.parentComment as Serializable
                                        )
                                        LocalBroadcasts.sendIntent(intent)
                                    }
                                    hideComment()
                                }

                                // The screen stays open on failure; sending is reset in onFinish
                                // below.
                                override fun onFailed(status: APIStatus) {
                                    super.onFailed(status)
                                    MomentComponent.getMomentFlow().handleCommentFailure(getActivity(), status)
                                }

                                override fun onFinish() {
                                    hideProgress()
                                    // Resetting sending here lets the record button accept touches
                                    // again after success or failure of the create call.
                                    sending = false
                                }
                            })
                }

                override fun onFailed(status: APIStatus) {
                    super.onFailed(status)
                    // An upload failure never reaches createComment, so progress and sending are
                    // reset here instead.
                    hideProgress()
                    sending = false
                }
            })

    }

    /**
     * Moment-level drafts and mention lists share this key; it is null until commentParam has been
     * read.
     */
    private fun getDraftKey(): String? {
        return commentParam?.momentId
    }

    companion object {
        fun start(activity: Activity, commentActivityParam: MomentCommentActivityParam) {
            val intent = Intent(activity, MomentCommentActivity::class.java)
            // The parameter travels as a Serializable under "PARAM", the key initData reads.
            intent.putExtra("PARAM", commentActivityParam as Serializable)
            activity.startActivity(intent)
            // Turns off the default window animation for this launch.
            activity.overridePendingTransition(0, 0)
        }
    }

}
