/*
 * Helpers for moment (post) lists, kept in one object, so its three private fields are shared by
 * every list that uses it. Adapters call bindMomentItem or bindMomentItemWithTime. Those go
 * through bindMomentContent, which hides every media block and then shows the one that item.type
 * selects. Clicks on the views that the bind methods register come back through handleMomentClick.
 * Audio playback sets pendingAudioItem there, and onPlayStatusChanged, updateLastPlayingPosition
 * and refreshPlayingAudioItem then redraw rows using the stored positions. Vote visibility changes
 * travel as a local broadcast from sendMomentUpdate to handleMomentUpdate in every list that
 * registered for it.
 */
package club.brivoza.app.moment.utils

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.util.SparseBooleanArray
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import club.brivoza.app.AppApplicationLike
import club.brivoza.app.R
import club.brivoza.app.arrangement.ui.activity.AnonymousShowMomentActivity
import club.brivoza.app.common.LocationConfig
import club.brivoza.app.common.StatisEvents
import club.brivoza.app.config.model.entity.SConfigVO
import club.brivoza.app.moment.MomentComponent
import club.brivoza.app.moment.MomentListDataInterface
import club.brivoza.app.moment.MomentNavigator
import club.brivoza.app.moment.model.entity.AudioBannerEntity
import club.brivoza.app.moment.model.entity.MomentDetailItem
import club.brivoza.app.moment.model.entity.SMomentItemVO
import club.brivoza.app.moment.model.entity.SMomentTabVO
import club.brivoza.app.moment.model.entity.UpdateMomentEntity
import club.brivoza.app.moment.model.entity.UpdateMomentType
import club.brivoza.app.moment.model.entity.UserBrief
import club.brivoza.app.moment.ui.activity.MomentDetailActivity
import club.brivoza.app.moment.ui.activity.MoreTopicActivity
import club.brivoza.app.moment.ui.view.ExpandableTextView
import club.brivoza.app.moment.ui.view.MomentListPicItem
import club.brivoza.app.nim.NimComponents
import club.brivoza.app.ui.widget.SugarVoteBar
import club.brivoza.app.user.UserModule
import club.brivoza.app.utils.DialogUtils
import club.brivoza.app.utils.DateUtils
import club.brivoza.app.utils.SelectPopup
import club.brivoza.app.utils.audio.EnumPlayStatus
import club.brivoza.app.utils.isNotEmpty
import club.brivoza.app.utils.isNotEmptyList

import com.bumptech.glide.Glide
import com.ch.base.LocalBroadcasts
import com.ch.base.net.ApiCallback
import com.ch.base.net.result.CommonResult
import com.ch.base.utils.AppUtils
import com.ch.base.utils.ToastUtils
import com.ch.base.utils.UrlUtils
import com.ch.base.utils.glide.GlideImageLoader
import com.ch.chui.dialog.MessageDialogs
import com.ch.chui.widget.FlowLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.obvatra.nim.location.activity.NavigationAmapActivity
import com.obvatra.nim.location.helper.NimLocationManager
import com.netease.nim.uikit.common.ui.imageview.CircleImageView
import com.netease.nim.uikit.common.util.string.StringUtil
import com.orhanobut.hawk.Hawk
import com.zyyoona7.popup.EasyPopup

import java.math.RoundingMode
import java.text.DecimalFormat
import java.util.regex.Pattern
import kotlin.math.ceil
import club.brivoza.app.moment.model.entity.MomentPic
import club.brivoza.app.moment.ui.fragment.MomentControlFragment
import com.ch.chui.dialog.EnumConfirmDialogButton
import io.reactivex.functions.Consumer

object MomentHelper {
    /**
     * Set by handleMomentClick when a voice that has not yet been fired starts playing. It is
     * cleared only once that voice is marked fired: locally for the owner, after firePicture
     * succeeds for anyone else, or by VoiceFiredCallback.
     */
    private var pendingAudioItem: SMomentItemVO? = null
    /**
     * Data index, without the header offset, of the row that was the audio source at the last
     * PLAYING event; -1 means none. Only onPlayStatusChanged writes it, and
     * refreshPlayingAudioItem reads it.
     */
    private var playingPosition = -1
    /**
     * Data index written by updateLastPlayingPosition and read by refreshPlayingAudioItem to
     * redraw the row that was playing before; -1 means none.
     */
    private var lastPlayingPosition = -1

    /**
     * Forwards every argument unchanged to buildMomentMenu.
     */
    fun showMomentMenu(activity: Activity, isSelf: Boolean, item: SMomentItemVO, closeCommentCallBack: ApiCallback<*>, putMomentCanchatCallBack: ApiCallback<*>, privateMomentCallBack: ApiCallback<*>, delCallBack: ApiCallback<*>) {
        buildMomentMenu(activity, isSelf, item, closeCommentCallBack, putMomentCanchatCallBack, privateMomentCallBack, delCallBack)
    }

    /**
     * The branch depends on item.owner, not on isSelf; isSelf is only handed on to the menu
     * consumer. Entries are added in a fixed order, and the consumer passed to showSimpleList
     * receives the user's choice. The four API callbacks reach only the owner's consumer.
     */
    fun buildMomentMenu(activity: Activity,
                        isSelf: Boolean,
                        item: SMomentItemVO,
                        closeCommentCallBack: ApiCallback<*>,
                        putMomentCanchatCallBack: ApiCallback<*>,
                        privateMomentCallBack: ApiCallback<*>,
                        delCallBack: ApiCallback<*>) {
        if (item.owner) {
            val list = ArrayList<String>()
            list.add("禁言用户")
            val canComment = item.canChatMaster
            // Each toggle entry offers the opposite of the current flag. Here, canChatMaster true
            // offers the forbid label and false offers the allow label. The commentClosed and
            // myPrivate entries below work the same way.
            list.add(if (canComment) {
                "禁止马甲评论"
            } else {
                "允许马甲评论"
            })
            val closeComment = item.commentClosed
            list.add(if (closeComment) {
                "开放评论"
            } else {
                "关闭评论"
            })
            val myPrivate = item.myPrivate
            list.add(if (myPrivate) {
                "公开显摆"
            } else {
                "设为私密显摆"
            })

            list.add("删除")
            list.add("分享")
            list.add("邀请小伙伴点赞")
            list.add("取消")

            DialogUtils.showSimpleList(activity, list, MomentMenuConsumer(activity, item, isSelf, putMomentCanchatCallBack, closeCommentCallBack, privateMomentCallBack, delCallBack))
        } else {
            val list = ArrayList<String>()
            list.add("分享")
            // On this branch item.user must be non-null, because its black flag decides whether
            // the add-to or remove-from blacklist label is offered.
            val black = item.user.black
            list.add(if (black) {
                "移除黑名单"
            } else {
                "加入黑名单"
            })
            list.add("举报")
            list.add("取消")

            // This consumer gets no API callbacks, only the flag, the item and the activity.
            DialogUtils.showSimpleList(activity, list, BlacklistMenuConsumer(isSelf, item, activity))
        }
    }

    /**
     * The popup is anchored at screen point (x, y), and its copy view copies copyText and
     * dismisses the popup through PopupActionClickListener.
     */
    fun showCopyPopup(parent: View, copyText: String, x: Int, y: Int) {
        val builder = EasyPopup.create()
        val mPopup = builder
                .setContentView(parent.context, R.layout.view_popup_copy).setFocusAndOutsideEnable(true).apply()

        mPopup.findViewById<View>(R.id.tv_popup_copy).setOnClickListener(PopupActionClickListener(parent, copyText, mPopup))

        AppUtils.getScreenHeight()
        val width = AppUtils.getScreenWidth()
        var xx = x
        var yy = y

        // The popup is shifted 20dp left when that keeps x non-negative, then by its own width
        // when it would pass the right screen edge, and above the point when there is room.
        // Example at 3x density (20dp = 60px), screen width 1080, popup 300x120: x=900 becomes
        // 840, then 840+300 > 1080 gives 540; y=500 becomes 380.
        if (xx - AppUtils.dipToPx(20f) >= 0) {
            xx -= AppUtils.dipToPx(20f)
        }
        if (xx + mPopup.width > width) {
            xx -= mPopup.width
        }
        if (yy - mPopup.height > 0) {
            yy -= mPopup.height
        }
        mPopup.showAtLocation(parent, 0, xx, yy)
    }

    fun copyToClipboard(context: Context, copyText: String) {
        // The safe cast means that if the service is not a ClipboardManager, nothing is copied and
        // no toast appears.
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
        if (clipboard != null) {
            val clip = ClipData.newPlainText("Label", copyText)
            clipboard.setPrimaryClip(clip)
            ToastUtils.showShort("复制成功")
        }
    }

    fun showNoticeDialog(context: Context) {
        // Nothing is shown when LocationConfig.noticeText is empty; the lambda for the single
        // button is empty.
        if (!TextUtils.isEmpty(LocationConfig.noticeText)) {
            MessageDialogs.showMessage(context, LocationConfig.noticeText, "确定") { }
        }
    }

    /**
     * Called after the user edits the text; cursor is the index of the changed character. When the
     * text got shorter, a mention whose last character was just deleted is removed whole from
     * beforeText, and the cursor is moved to where it began. Afterwards, every entry of atList
     * whose formatted text no longer appears is removed from the caller's list. Example:
     * beforeText "hi " followed by a 6-character mention (length 9); deleting its last character
     * gives cursor 8, start 3, so characters 3..9 are cut, giving text "hi " with index 3.
     */
    fun onAtTextChanged(cursor: Int, newText: String, beforeText: String, atList: ArrayList<UserBrief>?): IndexedText {
        val indexedText = IndexedText(cursor, newText)
        if (atList != null) {
            val beforeLength = beforeText.length
            val afterLength = newText.length
            // Deletion is detected only by a drop in length, so a replacement of equal or greater
            // length skips the whole-mention removal.
            val deleting = afterLength < beforeLength
            if (atList.size > 0) {
                val it = atList.iterator()
                while (it.hasNext()) {
                    val at = it.next()
                    if (deleting) {
                        val start = cursor + 1 - MentionUtils.formatAtText(at).length
                        // A negative start means the cursor is too close to the beginning for a
                        // whole mention to end at it.
                        if (start >= 0) {
                            // The search runs on the prefix of length start + L, where L is the
                            // formatted length, and begins at start, so it can only match a
                            // mention that occupies exactly start..cursor.
                            var idx = beforeText.subSequence(0, start + MentionUtils.formatAtText(at).length).indexOf(MentionUtils.formatAtText(at), start)
                            if (idx >= 0) {
                                val end = idx + MentionUtils.formatAtText(at).length
                                val builder = StringBuilder(beforeText)
                                if (end <= builder.length) {
                                    builder.delete(idx, end)
                                }
                                val text = builder.toString()
                                indexedText.text = text
                                if (idx > builder.toString().length) {
                                    idx = builder.toString().length
                                }
                                indexedText.index = idx
                            }
                        }
                    }
                    // This runs for every mention, deleting or not. Entries are dropped through
                    // the iterator so the loop can continue over the same list.
                    val i = indexedText.text.indexOf(MentionUtils.formatAtText(at))
                    if (i < 0) {
                        it.remove()
                    }
                }
            }
        }
        return indexedText
    }

    /**
     * The returned IndexedText always carries the given cursor and newText unchanged. The only
     * effect is on topicList: a topic is removed when no #...# segment of newText, with its '#'
     * characters stripped and trimmed, equals its name. Topics with an empty name are always kept.
     * Example: newText "a # travel # b" with topics [travel, food] keeps travel and removes food.
     */
    fun removeDeletedTopics(cursor: Int, newText: String, beforeText: String, topicList: ArrayList<SMomentTabVO>?): IndexedText {
        val indexedText = IndexedText(cursor, newText)
        if (topicList != null) {
            if (topicList.size > 0) {
                var match: String?
                var it = topicList.iterator()
                while (it.hasNext()) {
                    val m = it.next()
                    if (TextUtils.isEmpty(m.name)) continue
                    // A match starts with '#' not followed by optional whitespace and another '#'.
                    // It then takes one or more characters other than '#', '^', newline, carriage
                    // return or '@', and ends with '#'. Inside the class, every '^' after the
                    // first is a literal caret.
                    val pattern = Pattern.compile("#(?!\\s*#)[^#^\\n^\\r^@]{1,}#")
                    val matcher = pattern.matcher(newText)
                    var contain = 0
                    while (matcher.find()) {
                        match = matcher.group(0)
                        val replace = match!!.replace("#".toRegex(), "")
                        if (TextUtils.equals(replace.trim(), m.name)) {
                            contain++
                        }
                    }
                    if (contain == 0) {
                        it.remove()
                    }
                }
            }
        }
        return indexedText
    }

    /**
     * position is the index of the trigger character the user typed before the picker opened. On
     * RESULT_OK with a SELECT_USER extra, that one character is replaced by the formatted mention.
     * On any other result code, it is deleted and the cursor returns to position. Here the user is
     * added to atList even when it is already there.
     */
    fun onAtUserSelected(activity: Activity, resultCode: Int, data: Intent?, editText: EditText, myId: String, atList: ArrayList<UserBrief>, position: Int) {
        if (resultCode == Activity.RESULT_OK) {
            if (data != null && data.hasExtra("SELECT_USER")) {
                editText.movementMethod = LinkMovementMethod.getInstance()
                val mention = data.getSerializableExtra("SELECT_USER") as UserBrief
                atList.add(mention)
                val builder = StringBuilder(editText.text.toString())
                var insert = MentionUtils.formatAtText(mention)
                // A space is prefixed when the character before the trigger is not a space.
                // Example: "hello@" with position 5 becomes "hello " followed by the mention.
                if (position > 0) {
                    val s = builder.subSequence(position - 1, position)
                    if (s != " ") {
                        insert = " $insert"
                    }
                }
                builder.replace(position, position + 1, insert)
                // Spans are rebuilt over the whole text from atList, so mentions inserted earlier
                // keep their styling after setText.
                val spannedText = MentionUtils.applyAtSpans(activity, SpannableStringBuilder(), myId, builder.toString(), atList)
                editText.setText(spannedText)
                // The cursor goes to the end of the text, not to the end of the inserted mention.
                editText.setSelection(editText.text.toString().length)
            }
        } else {
            if (position >= 0) {
                val builder = StringBuilder(editText.text.toString())
                builder.delete(position, position + 1)
                editText.setText(builder)
                editText.setSelection(position)
            }
        }
    }

    /**
     * Handles one result from either the mention picker or the topic picker; a position of -1
     * means that picker was not the source. The mention is inserted into a plain StringBuilder and
     * @ spans are built from it. A topic is then inserted into that spanned text, and topic spans
     * are applied last. Unlike onAtUserSelected, users and topics are added to their lists only
     * when contains finds no equal element.
     */
    fun onAtAndTopicSelected(activity: Activity, resultCode: Int, data: Intent?, editText: EditText, myId: String, atPosition: Int, atList: ArrayList<UserBrief>, topicPosition: Int, topicList: ArrayList<SMomentTabVO>) {
        if (resultCode == Activity.RESULT_OK) {
            val builder = StringBuilder(editText.text.toString())
            if (atPosition > -1) {
                if (data != null && data.hasExtra("SELECT_USER")) {
                    editText.movementMethod = LinkMovementMethod.getInstance()
                    val mention = data.getSerializableExtra("SELECT_USER") as UserBrief
                    if (!atList.contains(mention)) {
                        atList.add(mention)
                    }
                    var insert = MentionUtils.formatAtText(mention) as String
                    if (atPosition > 0) {
                        val s = builder.subSequence(atPosition - 1, atPosition)
                        if (" " != s) {
                            insert = " $insert"
                        }
                    }
                    builder.replace(atPosition, atPosition + 1, insert)
                }
            }
            var spannedText: SpannableStringBuilder = MentionUtils.applyAtSpans(activity, SpannableStringBuilder(), myId, builder.toString(), atList)
            if (topicPosition > -1) {
                if (data != null && data.hasExtra(MoreTopicActivity.getSelectTopicAction())) {
                    val topic = data.getSerializableExtra(MoreTopicActivity.getSelectTopicAction()) as SMomentTabVO
                    if (!topicList.contains(topic)) {
                        topicList.add(topic)
                    }
                    var insert = MentionUtils.formatTopicText(topic) as String
                    // A topic is always followed by a newline, and preceded by one unless the
                    // previous character already is one. Example: "abc#" with topicPosition 3
                    // becomes "abc", newline, the topic, newline; at position 0 it becomes the
                    // topic plus a newline.
                    if (topicPosition > 0) {
                        val s = spannedText.subSequence(topicPosition - 1, topicPosition)
                        insert = if ("\n".contentEquals(s)) {
                            "$insert\n"
                        } else {
                            "\n$insert\n"
                        }
                    } else {
                        insert = "$insert\n"
                    }
                    spannedText.replace(topicPosition, topicPosition + 1, insert)
                }
            }
            spannedText = MentionUtils.applyTopicSpans(activity, spannedText, builder.toString(), topicList)
            editText.setText(spannedText)
            editText.setSelection(editText.text.toString().length)
        }
    }

    fun showCertToast() {
        // The sugar-permission toast takes precedence over the icon-cert toast; a user with
        // neither gets no toast.
        val manager = UserModule.sharedController()
        val user = manager.user
        val hasSugarPermission = user.hasSugarPermission()
        if (hasSugarPermission) {
            ToastUtils.showShort("SUGAR认证用户")
        } else {
            val hasIconCert = user.hasIconCert()
            if (hasIconCert) {
                ToastUtils.showShort("真人认证用户")
            }
        }
    }

    /**
     * Receives clicks on the child views the bind methods register with addOnClickListener and
     * acts by view id; ids not listed are ignored. fromDetail and fromList only go into the audio
     * banner and the detail-screen start.
     */
    fun handleMomentClick(activity: Activity, isSelf: Boolean, isFemale: Boolean, item: SMomentItemVO, view: View, fromDetail: Boolean, fromList: Boolean) {
        when (view.id) {
            com.obvatra.nim.R.id.cl_team_chat -> {
                NimComponents.getNimFlow().openTeamDetail(activity, item.shareTeam.teamId)
            }
            R.id.expandable_text, R.id.tv_moment_content -> {
                // Tapping the text does nothing when the current screen is already a moment detail
                // or the anonymous screen.
                if (activity is AnonymousShowMomentActivity || activity is MomentDetailActivity) {
                    return
                }
                MomentComponent.getMomentController().recordBehavior(item.id, isSelf, "detail")
                MomentDetailActivity.start(activity, item.id, fromDetail, false)
            }
            R.id.frame_moment_video -> {
                MomentComponent.getMomentFlow().openVideoPlayer(activity, item)
            }
            R.id.iv_moment_alias,
            R.id.iv_moment_authenticate,
            R.id.iv_moment_avatar,
            R.id.iv_moment_user_gender,
            R.id.tv_moment_user_name,
            R.id.tv_moment_user_summary -> {
                // Official moments show a toast instead of a profile. The statistics event depends
                // on the caller's isFemale flag, not on the moment's user.
                if (item.official) {
                    ToastUtils.showShort("这是一条官方显摆")
                    return
                }
                if (isFemale) {
                    StatisEvents.logEvent(activity, StatisEvents.showLadyClick)
                } else {
                    StatisEvents.logEvent(activity, StatisEvents.showManClick)
                }
                MomentComponent.getMomentController().recordBehavior(item.id, isSelf, "owner_click")
                MomentNavigator.openUserProfile(activity, item.user, UserModule.sharedController().user)
            }
            R.id.ll_moment_post_audio_audio -> {
                // Requires at least one voice. For a burn-after-listening voice, the notice dialog
                // replaces playback when LocationConfig.gpsEnabled is true.
                if (item.voices[0].fire) {
                    val enabled = LocationConfig.gpsEnabled
                    if (enabled) {
                        showNoticeDialog(activity)
                        return
                    }
                }
                val isAudioPlaying = AppApplicationLike.isAudioPlaying()
                // A second tap on the moment that is already streaming (playing, this id is the
                // source, no file path) stops playback and returns.
                if (isAudioPlaying) {
                    if (AppApplicationLike.playAudioUtil.isUrlSource(item.id)) {
                        val hasFilePath = AppApplicationLike.playAudioUtil.hasFilePath()
                        if (!hasFilePath) {
                            AppApplicationLike.stopAudio()
                            return
                        }
                    }
                }
                val fired = item.voices[0].fired
                // A voice already fired is not played again. A fresh one is kept in
                // pendingAudioItem so that onPlayStatusChanged can mark it fired when PLAYING
                // arrives. The banner source is keyed by item.id, the same id the position scans
                // pass to isUrlSource, and it is set before play starts.
                if (!fired) {
                    pendingAudioItem = item
                    val icon = item.user?.icon
                    AppApplicationLike.playAudioUtil.setBannerSource(
                            item.id, AudioBannerEntity(item.id, icon, item.desc, fromDetail, fromList))
                    AppApplicationLike.playAudioUtil.play(item.voices[0].url)
                }
            }
            R.id.moment_goto_more -> {
                // Sent as a local broadcast, with the action string also used as the key of the
                // first extra.
                val intent = Intent("Broadcast_ENTER_MAIN_TAB")
                intent.putExtra("Broadcast_ENTER_MAIN_TAB", "显摆")
                intent.putExtra("Broadcast_ENTER_MOMENT_TAB", "moreCoterie")
                LocalBroadcasts.sendIntent(intent)
            }
            R.id.tv_moment_location -> {
                // Nothing happens when the moment has no coordinate; longitude, latitude and the
                // location text are passed to the navigation screen.
                item.coordinate?.let {
                    val intent = Intent(activity, NavigationAmapActivity::class.java)
                    intent.putExtra("longitude", it.longitude.toDouble())
                    intent.putExtra("latitude", it.latitude.toDouble())
                    intent.putExtra("address", item.loc)
                    activity.startActivity(intent)
                }
            }
            R.id.tv_vote_show -> {
                // showing is set on this list's item, and the broadcast lets every list holding
                // the same moment id copy the vote and redraw through handleMomentUpdate.
                item.vote.showing = true
                val data = UpdateMomentEntity(UpdateMomentType.VOTE, item)
                sendMomentUpdate(data)
            }
        }
    }

    /**
     * Finds the row of the current audio source and redraws both the row that was playing before
     * and the current one. On PLAYING it also marks a pending burn-after-listening voice as fired.
     * Positions are data indices, and adapter.headerLayoutCount is added only when notifying. Rows of view type
     * 0 must hold SMomentItemVO.
     */
    fun <T : MomentListDataInterface> onPlayStatusChanged(adapter: BaseQuickAdapter<T, BaseViewHolder>?, playStatus: EnumPlayStatus) {
        if (adapter == null || adapter.data.isEmpty()) {
            return
        }
        var curPosition = -1
        val list = adapter.data
        val size = list.size
        // The first row of view type 0 whose id is the current audio source wins. If there is
        // none, curPosition stays -1 and only the previous row can be redrawn.
        for (i in 0 until size) {
            if (adapter.getItemViewType(i) == 0) {
                val momentItem = adapter.data[i] as SMomentItemVO
                if (AppApplicationLike.playAudioUtil.isUrlSource(momentItem.id)) {
                    curPosition = i
                    break
                }
            }
        }
        when (playStatus) {
            EnumPlayStatus.PLAYING -> {
                // Example: playback moves from row 2 to row 5. Row 2 is redrawn here,
                // playingPosition becomes 5, and row 5 is redrawn at the end.
                if (playingPosition >= 0 && playingPosition != curPosition && playingPosition < adapter.itemCount) {
                    adapter.notifyItemChanged(adapter.headerLayoutCount + playingPosition)
                }
                playingPosition = curPosition

                val item = pendingAudioItem
                if (item != null) {
                    // The owner's own voice is marked locally. Anyone else's voice is marked only
                    // after firePicture succeeds, so on failure fired stays false and
                    // pendingAudioItem keeps the item. pendingAudioItem is left set for voices
                    // that are not burn-after-listening.
                    if (item.voices[0].fire) {
                        if (item.owner) {
                            item.voices[0].fired = true
                            pendingAudioItem = null
                        } else {
                            val apiService = MomentComponent.getMomentController()
                            apiService.firePicture(0, item.id, object : ApiCallback<CommonResult>() {
                                override fun onSuccess(result: CommonResult) {
                                    item.voices[0].fired = true
                                    pendingAudioItem = null
                                }
                            })
                        }
                    }
                }
            }
            else -> {
            }
        }
        // The current row is redrawn for every status, not only PLAYING, so pause and stop states
        // re-render through bindVoice.
        if (curPosition >= 0 && curPosition < adapter.itemCount) {
            adapter.notifyItemChanged(adapter.headerLayoutCount + curPosition)
        }
    }

    fun <T : MomentListDataInterface> updateLastPlayingPosition(adapter: BaseQuickAdapter<T, BaseViewHolder>?) {
        // Uses the same source-row scan as onPlayStatusChanged, redraws that row and stores it in
        // lastPlayingPosition. It leaves playingPosition and pendingAudioItem unchanged.
        if (adapter == null || adapter.data.isEmpty()) {
            return
        }
        var curPosition = -1
        val list = adapter.data
        val size = list.size
        for (i in 0 until size) {
            if (adapter.getItemViewType(i) == 0) {
                val momentItem = adapter.data[i] as SMomentItemVO
                if (AppApplicationLike.playAudioUtil.isUrlSource(momentItem.id)) {
                    curPosition = i
                    break
                }
            }
        }
        if (curPosition >= 0 && curPosition < adapter.itemCount) {
            adapter.notifyItemChanged(adapter.headerLayoutCount + curPosition)
        }
        lastPlayingPosition = curPosition
    }

    fun <T : MomentListDataInterface> refreshPlayingAudioItem(adapter: BaseQuickAdapter<T, BaseViewHolder>?) {
        if (adapter == null || adapter.data.isEmpty()) {
            return
        }
        var curPosition = -1
        val list = adapter.data
        val size = list.size
        for (i in 0 until size) {
            if (adapter.getItemViewType(i) == 0) {
                val item = adapter.data[i] as SMomentItemVO
                if (AppApplicationLike.playAudioUtil.isUrlSource(item.id)) {
                    curPosition = i
                    break
                }
            }
        }
        // The condition compares playingPosition, set by onPlayStatusChanged, with the current
        // row, while the row redrawn is the one stored by updateLastPlayingPosition. This method
        // writes no state.
        if (lastPlayingPosition != -1 && playingPosition != curPosition && lastPlayingPosition < adapter.itemCount) {
            adapter.notifyItemChanged(adapter.headerLayoutCount + lastPlayingPosition)
        }
        if (curPosition >= 0 && curPosition < adapter.itemCount) {
            adapter.notifyItemChanged(curPosition + adapter.headerLayoutCount)
        }
    }

    /**
     * Fills the author block of a row and registers its clicks. In this adapter library, the
     * boolean passed to setGone means visible: true shows the view and false sets it to GONE.
     */
    fun bindUserHeader(helper: BaseViewHolder, item: SMomentItemVO, showPushTime: Boolean) {
        val context = helper.itemView.context
        if (item.user != null) {
            val currentUser = item.user
            if (currentUser.isFemale) {
                helper.setImageResource(R.id.iv_moment_user_gender, R.drawable.ic_gender_female_8px_r)
            } else {
                helper.setImageResource(R.id.iv_moment_user_gender, R.drawable.ic_gender_male_8px_r)
            }
            // The gender icon is visible only for official moments or alias users.
            if (!item.official && !item.user.isAlias) {
                helper.setGone(R.id.iv_moment_user_gender, true)
            } else {
                helper.setGone(R.id.iv_moment_user_gender, false)
            }
            helper.setGone(R.id.iv_moment_alias, item.user.isAlias)
            // 认证图标
            if (item.official) {
                helper.setGone(R.id.iv_moment_authenticate, true)
                helper.setImageResource(R.id.iv_moment_authenticate, R.drawable.ic_sgofficial_authentication)
            } else {
                val certMode = item.user.certMode
                val view = helper.getView<ImageView>(R.id.iv_moment_authenticate)
                setCertIcon(certMode, view)
            }
            helper.setText(R.id.tv_moment_user_name, item.user.showName)
            val image = helper.getView<CircleImageView>(R.id.iv_moment_avatar)
            setAvatarBorder(image, item.user.icon)
            // Alias users always show the summary line with the hidden-info text. They get a
            // gendered hidden-avatar default and a gendered name colour.
            if (item.user.isAlias) {
                helper.setGone(R.id.ll_moment_user_summary, true)
                if (item.user.isFemale) {
                    helper.setText(R.id.tv_moment_user_summary, "她隐藏了个人信息")
                    val view = helper.getView<ImageView>(R.id.iv_moment_avatar)
                    GlideImageLoader.loadImageWithDefault(context, item.user.icon,
                            R.mipmap.img_hiddenavatarfemale, view)
                    helper.setTextColor(R.id.tv_moment_user_name,
                            ContextCompat.getColor(context,
                                    R.color.moment_nickname_color_female))
                } else {
                    helper.setText(R.id.tv_moment_user_summary, "他隐藏了个人信息")
                    val view = helper.getView<ImageView>(R.id.iv_moment_avatar)
                    GlideImageLoader.loadImageWithDefault(context, item.user.icon,
                            R.mipmap.img_hiddenavatarmale, view)
                    helper.setTextColor(R.id.tv_moment_user_name,
                            ContextCompat.getColor(context,
                                    R.color.moment_nickname_color_man))
                }
            } else {
                if (item.official) {
                    helper.setTextColor(R.id.tv_moment_user_name,
                            ContextCompat.getColor(context,
                                    R.color.moment_nickname_color_official))
                } else {
                    helper.setTextColor(R.id.tv_moment_user_name,
                            ContextCompat.getColor(context,
                                    R.color.moment_nickname_color1))
                }
                val view = helper.getView<ImageView>(R.id.iv_moment_avatar)

                GlideImageLoader.loadImageWithDefault(
                        context,
                        item.user.icon,
                        R.drawable.avatar,
                        view)
                // An uncertified user without an icon gets a gendered placeholder set directly on
                // the avatar view.
                if ("uncert" == item.user.certMode && TextUtils.isEmpty(item.user.icon)) {
                    if (item.user.isFemale) {
                        helper.setImageResource(R.id.iv_moment_avatar, R.mipmap.uncert_avatar_female)
                    } else {
                        helper.setImageResource(R.id.iv_moment_avatar, R.mipmap.uncert_avatar_man)
                    }
                }
                // The summary row is hidden when subInfo is empty and otherwise shows subInfo.
                if (TextUtils.isEmpty(item.user.subInfo)) {
                    helper.setGone(R.id.ll_moment_user_summary, false)
                } else {
                    helper.setGone(R.id.ll_moment_user_summary, true)
                    helper.setText(R.id.tv_moment_user_summary, item.user.subInfo)
                }
            }
        }
        // The source label is visible only when focusSource is non-empty.
        helper.setGone(R.id.tv_moment_source, !TextUtils.isEmpty(item.focusSource))
        helper.setText(R.id.tv_moment_source, item.focusSource)


        // Shown only when showPushTime is true and releaseTime is non-empty; releaseTime must
        // parse as a Long (milliseconds passed to DateUtils.getTimeAgo).
        if (!StringUtil.isEmpty(item.releaseTime) && showPushTime) {
            helper.setGone(R.id.tv_moment_push_time, true)
            helper.setText(R.id.tv_moment_push_time, DateUtils.getTimeAgo(item.releaseTime.toLong()))
        } else {
            helper.setGone(R.id.tv_moment_push_time, false)
        }
        // These six ids are exactly the profile branch of handleMomentClick.
        helper.addOnClickListener(R.id.iv_moment_avatar)
        helper.addOnClickListener(R.id.tv_moment_user_name)
        helper.addOnClickListener(R.id.iv_moment_user_gender)
        helper.addOnClickListener(R.id.tv_moment_user_summary)
        helper.addOnClickListener(R.id.iv_moment_alias)
        helper.addOnClickListener(R.id.iv_moment_authenticate)
    }

    fun setAvatarBorder(image: CircleImageView, icon: String?) {
        // The border is shown only for a non-empty icon URL containing "gif_icon"; a null or empty
        // icon hides it.
        if (!TextUtils.isEmpty(icon) && icon!!.contains("gif_icon")) {
            image.showBorder(true)

        } else {
            image.showBorder(false)

        }
    }

    fun bindDescription(helper: BaseViewHolder, item: SMomentItemVO, mCollapsedStatus: SparseBooleanArray, myUserId: String) {
        // Only sets a collapsed limit of 7 lines when desc is non-empty. bindDescriptionText sets
        // Integer.MAX_VALUE on the same view, so the limit in effect is the one set last.
        if (!TextUtils.isEmpty(item.desc)) {
            val expandableTextView = helper.getView<ExpandableTextView>(R.id.tv_moment_content)
            expandableTextView.setCollapsedLines(7)
        }
    }

    fun bindMomentItem(helper: BaseViewHolder, item: SMomentItemVO, isSelf: Boolean = false, myUserId: String, isAlias: Boolean = false, isDetail: Boolean) {
        // Same as bindMomentItemWithTime, but with showPushTime false; in bindMomentContent that
        // flag only affects the distance label.
        bindMomentContent(helper, item, false, isSelf, myUserId, isAlias, isDetail)
    }

    fun bindMomentItemWithTime(helper: BaseViewHolder, item: SMomentItemVO, isSelf: Boolean, myUserId: String, isAlias: Boolean, isDetail: Boolean) {
        bindMomentContent(helper, item, true, isSelf, myUserId, isAlias, isDetail)
    }

    /**
     * Rows are recycled, so the five media containers are hidden first and only the one matching
     * item.type is shown again; an unknown type leaves them all hidden. For "certVote", a video
     * takes precedence over pictures, and the vote block is always added. Description, location,
     * distance and click registration follow for every type.
     */
    private fun bindMomentContent(helper: BaseViewHolder, item: SMomentItemVO, showPushTime: Boolean, isSelf: Boolean, myUserId: String, isAlias: Boolean, isDetail: Boolean) {
        val context = helper.itemView.context
        // hide all
        helper.setGone(R.id.fl_moment_pics, false)
        helper.setGone(R.id.ll_moment_post_audio_audio, false)
        helper.setGone(R.id.frame_moment_video, false)
        helper.setGone(com.obvatra.nim.R.id.cl_team_chat, false)
        helper.setGone(R.id.ll_moemnt_vote, false)
        when (item.type) {
            "video" -> {
                helper.setGone(R.id.frame_moment_video, true)
                bindVideo(context, helper, item)
            }
            "voice" -> {
                helper.setGone(R.id.ll_moment_post_audio_audio, true)
                bindVoice(helper, item)
            }
            "pics" -> {
                helper.setGone(R.id.fl_moment_pics, true)
                bindPics(helper, item, context)
            }
            "teamShare" -> {
                helper.setGone(com.obvatra.nim.R.id.cl_team_chat, true)
                bindShareTeam(helper, item, context)
            }
            "certVote" -> {
                if (item.video != null) {
                    helper.setGone(R.id.frame_moment_video, true)
                    bindVideo(context, helper, item)
                } else if (item.pics != null && item.pics.size > 0) {
                    helper.setGone(R.id.fl_moment_pics, true)
                    bindPics(helper, item, context)
                }
                helper.setGone(R.id.ll_moemnt_vote, true)
                // The isAlias argument is what bindVote receives as its isSelf parameter.
                bindVote(helper, item, isAlias)
            }
        }
        bindDescriptionText(item, helper, context, myUserId, isSelf)

        if (StringUtil.isEmpty(item.loc)) {
            helper.setGone(R.id.tv_moment_location, false)
        } else {
            helper.setGone(R.id.tv_moment_location, true)
            helper.setText(R.id.tv_moment_location, item.loc)
            // With a coordinate, the location gets a pin icon and link colour, and a tap opens
            // navigation in handleMomentClick. Without one, the icon is removed and the text uses
            // the grey colour.
            if (item.coordinate != null) {
                val drawable = context.getDrawable(R.drawable.ic_location_blue)
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                helper.getView<TextView>(R.id.tv_moment_location).setCompoundDrawables(drawable, null, null, null)
                val textColor = helper.setTextColor(R.id.tv_moment_location, Color.parseColor("#FF2980B9"))
                if (textColor == null) {
                    helper.getView<TextView>(R.id.tv_moment_location).setCompoundDrawables(null, null, null, null)
                    helper.setTextColor(R.id.tv_moment_location, Color.parseColor("#A0A0B2"))
                }
            } else {
                helper.getView<TextView>(R.id.tv_moment_location).setCompoundDrawables(null, null, null, null)
                helper.setTextColor(R.id.tv_moment_location, Color.parseColor("#A0A0B2"))
            }
        }
        // Example: in a list with push time (showPushTime true), a nearBy moment shows
        // item.distance, and the label stays hidden unless isDetail. Without push time, the same
        // moment shows the near-you text and is visible.
        helper.setText(R.id.tv_moment_distance, if (item.nearBy && !showPushTime) "在你附近" else item.distance)
        helper.setGone(R.id.tv_moment_distance, isDetail || (item.nearBy && !showPushTime))
        // The spacer is visible only on the detail screen when a location is shown.
        helper.setGone(R.id.space_moment_location, !StringUtil.isEmpty(item.loc) && isDetail)
        helper.addOnClickListener(R.id.ll_moment_post_audio_audio)
        helper.addOnClickListener(R.id.frame_moment_video)
        helper.addOnClickListener(com.obvatra.nim.R.id.cl_team_chat)
        helper.addOnClickListener(R.id.expandable_text)
        helper.addOnClickListener(R.id.tv_moment_location)
        // The description text and the video frame are also registered for long clicks.
        helper.addOnLongClickListener(R.id.expandable_text)
        helper.addOnLongClickListener(R.id.frame_moment_video)
        helper.addOnClickListener(R.id.tv_vote_show)
    }

    /**
     * Hides the content view when desc is empty. Otherwise topic, @ and link spans are applied in
     * that order to one shared builder for desc. ClickSpanMovementMethod lets those spans take
     * taps, and collapsing is turned off with Integer.MAX_VALUE.
     */
    private fun bindDescriptionText(item: SMomentItemVO, helper: BaseViewHolder, context: Context?, myUserId: String, isSelf: Boolean) {
        if (StringUtil.isEmpty(item.desc)) {
            helper.setGone(R.id.tv_moment_content, false)
        } else {
            helper.setGone(R.id.tv_moment_content, true)

            // The HashMap constructor copies item.atMap, so applyAtMapSpans works on its own map;
            // a null atMap gives an empty one.
            var atMap = HashMap<String, String>()
            if (item.atMap != null) {
                atMap = HashMap(item.atMap)
            }

            val builder = SpannableStringBuilder()

            if (item.coteries.isNotEmptyList()) {
                // When the moment has topics, context must be an Activity or the cast throws;
                // otherwise context only needs to be non-null for the !! below.
                val activity = context as Activity

                MentionUtils.applyTopicSpans(activity, builder, item.desc, item.coteries)
            }

            MentionUtils.applyAtMapSpans(context!!, builder, myUserId, item.desc, atMap)
            MentionUtils.applyLinkSpans(context, builder, item.desc)

            val expandableTextView = helper.getView<ExpandableTextView>(R.id.tv_moment_content)
            val textView = expandableTextView.textView
            textView.movementMethod = ClickSpanMovementMethod.obtain()
            expandableTextView.setText(builder)
            expandableTextView.setCollapsedLines(Integer.MAX_VALUE)

        }
    }

    private fun bindShareTeam(helper: BaseViewHolder, item: SMomentItemVO, context: Context?) {
        helper.setText(R.id.tv_moment_chat_title,item.shareTeam.name)
        // The introduction line is visible only when introduce is non-empty; the icon load is
        // skipped when context is null.
        helper.setGone(R.id.tv_moment_chat_text, TextUtils.isEmpty(item.shareTeam.introduce).not())
        helper.setText(R.id.tv_moment_chat_text,item.shareTeam.introduce)
        val option = GlideImageLoader.getOption().placeholder(R.drawable.img_groupavatar).error(R.drawable.img_groupavatar).centerCrop()
        if (context != null){
            Glide.with(context).load(item.shareTeam.icon).apply(option).into(helper.getView<ImageView>(R.id.iv_moment_chat_icon))
        }
    }

    private fun bindVideo(context: Context, helper: BaseViewHolder, item: SMomentItemVO) {
        // item.video must be non-null. The burn overlay and the play icon are hidden first because
        // rows are recycled.
        val video = item.video
        val videoFrame = helper.getView<FrameLayout>(R.id.frame_moment_video)
        val videoPreview = helper.getView<ImageView>(R.id.iv_moment_video_preview)

        helper.setGone(R.id.frame_moment_video_burn, false)
        helper.setGone(R.id.iv_moment_video_play, false)
        helper.setGone(R.id.moment_current_tip_video, video.currentTag)
        // Burn-after-reading videos show the overlay instead of the play icon. A fired video gets
        // the grey burned background and icon; otherwise the background comes from
        // item.firedColor.
        if (video.fire) {
            helper.setGone(R.id.frame_moment_video_burn, true)
            val textView = helper.getView<TextView>(R.id.tv_moment_video_burn_tips)
            if (video.fired) {
                helper.setBackgroundColor(R.id.v_moment_video_burn_bg, Color.parseColor("#A8474766"))
                val drawable = context.resources.getDrawable(R.drawable.ic_clip_burned)
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                textView.setCompoundDrawables(null, drawable, null, null)
                textView.text = "视频已焚毁"
            } else {
                // firedColor is used as an ARGB value. For example, "4278190080" gives opaque
                // black, and a value that fits in six hex digits, such as 16711680, is taken as an
                // opaque RGB colour (red).
                val firedColor = item.firedColor.toLong()
                // firedColor must parse as a decimal Long or toLong throws. Negative values and
                // values above 0xFFFFFF skip the alpha step and are passed through toInt, which
                // keeps the low 32 bits.
                helper.setBackgroundColor(R.id.v_moment_video_burn_bg, if (firedColor in 0L..0xFFFFFFL) (firedColor or 0xFF000000L).toInt() else firedColor.toInt())
                val drawable = context.resources.getDrawable(R.drawable.ic_clip_burn)
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                textView.setCompoundDrawables(null, drawable, null, null)
                textView.text = "阅后即焚视频"
            }
        } else {
            helper.setGone(R.id.iv_moment_video_play, true)
        }

        // A null or zero dimension falls back to the screen size, so calcPicWidth and
        // calcPicHeight never divide by zero here. Frame and preview get the same size.
        var videoHeight = AppUtils.getScreenHeight().toFloat()
        if (video.imageHeight != null && video.imageHeight.toFloat() != 0f) {
            videoHeight = video.imageHeight.toFloat()
        }
        var videoWidth = AppUtils.getScreenWidth().toFloat()
        if (video.imageWidth != null && video.imageWidth.toFloat() != 0f) {
            videoWidth = video.imageWidth.toFloat()
        }
        val videoPreviewWidth = calcPicWidth(videoWidth, videoHeight)
        val videoPreviewHeight = calcPicHeight(videoWidth, videoHeight)
        videoFrame.layoutParams.width = videoPreviewWidth
        videoFrame.layoutParams.height = videoPreviewHeight
        videoPreview.layoutParams.width = videoPreviewWidth
        videoPreview.layoutParams.height = videoPreviewHeight
        val options = GlideImageLoader.getOption().placeholder(R.mipmap.img_defaultimg).error(R.mipmap.img_defaultimg).centerCrop()
        // The preview uses miniUrl when it is non-empty and otherwise thumb.
        val url = if (TextUtils.isEmpty(video.miniUrl))
            video.thumb
        else
            video.miniUrl
        Glide.with(context).load(url).apply(options).into(videoPreview)
    }

    private fun bindVoice(helper: BaseViewHolder, item: SMomentItemVO) {
        // Requires at least one voice. Background, tip and progress are reset first because rows
        // are recycled.
        val voice = item.voices[0]
        helper.setBackgroundRes(R.id.ll_moment_post_audio_audio, R.drawable.shape_bg_moment_post_audio_normal)
        helper.setGone(R.id.tv_moment_audio_item_tips, false)
        helper.setGone(R.id.progress_moment_post_audio_audio, false)

        if (voice.fire) {
            // A fired voice still shows the burn-after-listening look while it is the streaming
            // source (playing, this id, no file path). onPlayStatusChanged marks it fired as soon
            // as PLAYING arrives, and this branch keeps the old look until playback ends.
            if (voice.fired) {
                if (AppApplicationLike.isAudioPlaying()) {
                    if (AppApplicationLike.playAudioUtil.isUrlSource(item.id)) {
                        val hasFilePath = AppApplicationLike.playAudioUtil.hasFilePath()
                        if (!hasFilePath) {
                            helper.setGone(R.id.tv_moment_audio_item_tips, true)
                            helper.setText(R.id.tv_moment_audio_item_tips, "阅后即焚语音")
                            helper.setBackgroundRes(R.id.ll_moment_post_audio_audio, R.drawable.shape_bg_moment_post_audio_burn)
                        } else {
                            helper.setGone(R.id.tv_moment_audio_item_tips, true)
                            helper.setText(R.id.tv_moment_audio_item_tips, "语音已焚毁")
                            helper.setBackgroundRes(R.id.ll_moment_post_audio_audio, R.drawable.shape_bg_moment_post_audio_burned)
                        }
                    } else {
                        helper.setGone(R.id.tv_moment_audio_item_tips, true)
                        helper.setText(R.id.tv_moment_audio_item_tips, "语音已焚毁")
                        helper.setBackgroundRes(R.id.ll_moment_post_audio_audio, R.drawable.shape_bg_moment_post_audio_burned)
                    }
                } else {
                    helper.setGone(R.id.tv_moment_audio_item_tips, true)
                    helper.setText(R.id.tv_moment_audio_item_tips, "语音已焚毁")
                    helper.setBackgroundRes(R.id.ll_moment_post_audio_audio, R.drawable.shape_bg_moment_post_audio_burned)
                }
            } else {
                helper.setGone(R.id.tv_moment_audio_item_tips, true)
                helper.setText(R.id.tv_moment_audio_item_tips, "阅后即焚语音")
                helper.setBackgroundRes(R.id.ll_moment_post_audio_audio, R.drawable.shape_bg_moment_post_audio_burn)
            }
        }

        val view = helper.getView<ImageView>(R.id.img_moment_post_audio_audio)
        view.setImageResource(R.drawable.ic_contentvoice1)
        val context = helper.itemView.context
        val mAnimationDrawable = context.resources.getDrawable(R.drawable.play_ainm) as AnimationDrawable
        // The animated icon replaces the static one only for the moment that is streaming now;
        // every other row keeps the static icon.
        if (AppApplicationLike.isAudioPlaying()) {
            if (AppApplicationLike.playAudioUtil.isUrlSource(item.id)) {
                val hasFilePath = AppApplicationLike.playAudioUtil.hasFilePath()
                if (!hasFilePath) {
                    view.setImageDrawable(mAnimationDrawable)
                    mAnimationDrawable.start()
                }
            }
        }
        if (AppApplicationLike.playAudioUtil != null && AppApplicationLike.playAudioUtil.isUrlSource(item.id)) {
            val hasFilePath = AppApplicationLike.playAudioUtil.hasFilePath()
            // The progress view is shown while this moment's stream is still loading.
            if (!hasFilePath && AppApplicationLike.playAudioUtil.isLoading) {
                helper.setGone(R.id.progress_moment_post_audio_audio, true)
            }
        }

        // The duration is followed by a double-quote mark; for example, time 12 gives 12".
        val audio = String.format("%s\"", voice.time)
        helper.setText(R.id.tv_moment_audio_item_time, audio)
    }

    /**
     * Rebuilds the picture grid from scratch on each bind. Columns are 1 for one picture, 2 for
     * two or four, and 3 otherwise. Each picture gets 90dp squares unless it is the only one, in
     * which case it is sized from its aspect ratio like calcPicWidth and calcPicHeight. The
     * container size is then set from the column count and item size.
     */
    private fun bindPics(helper: BaseViewHolder, item: SMomentItemVO, activity: Context) {
        val fl_pics = helper.getView<FlowLayout>(R.id.fl_moment_pics)
        fl_pics.removeAllViews()
        if (item.pics == null || item.pics.isEmpty()) {
            fl_pics.visibility = View.GONE
        } else {
            val layoutParams = fl_pics.layoutParams as FrameLayout.LayoutParams
            fl_pics.visibility = View.VISIBLE
            val defValue = AppUtils.dipToPx(200f)
            val defImage = AppUtils.dipToPx(90f)
            val col = when(item.pics.size){
                1->1
                2,4->2
                else->3
            }
            for ((index, pic) in item.pics.withIndex()) {
                // When firedColor is set, each picture gets the mask colour, and, if the moment
                // has a user, the owner flag; PicPreviewClickListener applies the same values
                // again before opening the viewer.
                if (!TextUtils.isEmpty(item.firedColor)) {
                    item.pics[index]._maskColor = item.firedColor
                    if (item.user != null) {
                        item.pics[index]._isMyPosted = item.owner
                    }
                }
                val miniUrl = pic!!
                miniUrl.setIsGif(pic.gifUrl.isNotEmpty())
                var imgHeight = defImage.toFloat()
                if (pic.imageHeight != null) {
                    imgHeight = pic.imageHeight.toFloat()
                }
                var imgWidth = defImage.toFloat()
                if (pic.imageWidth != null) {
                    imgWidth = pic.imageWidth.toFloat()
                }
                // longH marks a tall image (width/height below 0.45) and longW a wide one
                // (height/width below 0.45); a missing dimension counts as 90dp.
                val longH = imgWidth / imgHeight < 0.45f
                val longW = imgHeight / imgWidth < 0.45f
                //单图 图片宽或者高大于200dp时 分情况处理长图或者其他大图
                miniUrl._itemWidth = defImage
                miniUrl._itemHeight = defImage
                // Examples at density 1 (200 and 90 px): 100x400 is tall and longer than 200, and
                // its width 100 > 90 gives 90x360. 300x400 is not long and gives 150x200. 150x180
                // is not above 200 and gives 166x200.
                if (item.pics.size == 1) {
                    miniUrl._itemWidth = imgWidth.toInt()
                    miniUrl._itemHeight = imgHeight.toInt()
                    if (imgHeight >= imgWidth) {
                        if (imgHeight > defValue) {
                            if (longH) {
                                miniUrl._itemHeight = defValue
                                miniUrl._itemWidth = defImage
                                if (imgWidth < defImage) {
                                    miniUrl._itemHeight = (imgHeight / (imgWidth / defImage)).toInt()
                                } else if (imgWidth > defImage) {
                                    miniUrl._itemHeight = (defImage / imgWidth * imgHeight).toInt()
                                }
                            } else {
                                miniUrl._itemWidth = (imgWidth / (imgHeight / defValue)).toInt()
                                miniUrl._itemHeight = defValue
                            }
                        } else {
                            miniUrl._itemWidth = (defValue / imgHeight * imgWidth).toInt()
                            miniUrl._itemHeight = defValue
                        }
                    } else {
                        if (imgWidth > defValue) {
                            if (longW) {
                                miniUrl._itemHeight = defImage
                                miniUrl._itemWidth = defValue
                                if (imgHeight < defImage) {
                                    miniUrl._itemWidth = (imgWidth / (imgHeight / defImage)).toInt()
                                } else if (imgHeight > defImage) {
                                    miniUrl._itemWidth = (defImage / imgHeight * imgWidth).toInt()
                                }
                            } else {
                                miniUrl._itemHeight = (imgHeight / (imgWidth / defValue)).toInt()
                                miniUrl._itemWidth = defValue
                            }
                        } else {
                            miniUrl._itemWidth = defValue
                            miniUrl._itemHeight = (defValue / imgWidth * imgHeight).toInt()
                        }
                    }

                }
                miniUrl!!.appItemCount = item.pics!!.size
                miniUrl!!.appMomentId = item.id
                // For a zero side, the float math above yields Infinity or NaN instead of
                // throwing, and this resets the item to 90dp square.
                if (imgWidth == 0f || imgHeight == 0f) {
                    miniUrl._itemWidth = AppUtils.dipToPx(90f)
                    miniUrl._itemHeight = AppUtils.dipToPx(90f)
                }

                // item view
                val frameLayout = FrameLayout(activity)

                val momentPicItem = MomentListPicItem(activity)
                frameLayout.addView(momentPicItem)
                // GIFs animate only as a single picture; in a grid they get a static GIF badge in
                // the bottom-end corner instead.
                momentPicItem.gifEnabled  = pic.isGif && item.pics.size == 1
                momentPicItem.setColumnCount(col)
                momentPicItem.bind(pic)
                momentPicItem.setOnClickListener(PicPreviewClickListener(item, activity, index))

                if (pic.isGif && item.pics.size > 1) {
                    // gif
                    val gif = ImageView(activity)
                    frameLayout.addView(gif)
                    gif.setImageResource(R.drawable.ic_gif_a)
                    val gifLayoutParams = gif.layoutParams as FrameLayout.LayoutParams
                    gifLayoutParams.gravity = Gravity.END or Gravity.BOTTOM
                }
                // When a picture has both tags, the current tag wins over the self tag; each badge
                // is 47dp wide at the bottom end.
                if (pic.currentTag) {
                    val liveView = LayoutInflater.from(activity).inflate(R.layout.layout_current_tag_right_bottom, null)
                    frameLayout.addView(liveView)
                    (liveView.layoutParams as FrameLayout.LayoutParams).gravity = Gravity.END or Gravity.BOTTOM
                    (liveView.layoutParams as FrameLayout.LayoutParams).width = AppUtils.dipToPx(47f)
                } else if(pic.selfTag) {
                    val liveView = LayoutInflater.from(activity).inflate(R.layout.layout_self_tag_right_bottom, null)
                    frameLayout.addView(liveView)
                    (liveView.layoutParams as FrameLayout.LayoutParams).gravity = Gravity.END or Gravity.BOTTOM
                    (liveView.layoutParams as FrameLayout.LayoutParams).width = AppUtils.dipToPx(47f)
                }
                fl_pics.addView(frameLayout)

                // Recomputed on each pass, so the last picture's item size decides. Example: five
                // pictures give 3 columns and 2 rows, so the container is 2x90dp + 5dp high and
                // 3x90dp + 2x5dp wide.
                val picPreviewRows = ceil(item.pics.size / col.toDouble()).toInt()
                val picPreviewHeight = (picPreviewRows * miniUrl._itemHeight) + ((picPreviewRows - 1) * AppUtils.dipToPx(5f))
                layoutParams.height = picPreviewHeight
                val picPreviewWidth = (col * miniUrl._itemWidth) + ((col - 1) * AppUtils.dipToPx(5f))
                layoutParams.width = picPreviewWidth
                // A single long picture is cropped by its container to 90x200dp (tall) or 200x90dp
                // (wide), even when its item size is larger, as in the 90x360 example.
                if (item.pics.size == 1) {
                    if (miniUrl._itemHeight > defValue && longH) {
                        layoutParams.height = defValue
                        layoutParams.width = defImage
                    } else if (miniUrl._itemWidth > defValue && longW) {
                        layoutParams.height = defImage
                        layoutParams.width = defValue
                    }
                }
                fl_pics.setLayoutParams(layoutParams)
            }
        }
    }

    private fun bindVote(helper: BaseViewHolder, item: SMomentItemVO, isSelf: Boolean) {
        // When items is non-null, it must hold at least two entries or get(1) throws. Missing
        // counts read as 0, old counts default to the current ones, and voted means either option
        // carries isVote.
        val voteView: SugarVoteBar = helper.getView(R.id.svb_moment_vote)
        val a = item.vote.items?.get(0)?.voteNum ?: 0
        val b = item.vote.items?.get(1)?.voteNum ?: 0
        val oA = item.vote.items?.get(0)?.oldVoteNum ?: a
        val oB = item.vote.items?.get(1)?.oldVoteNum ?: b
        val voted = item.vote.items?.get(0)?.isVote == true || item.vote.items?.get(1)?.isVote == true
        val tvCountDown:TextView = helper.getView(R.id.tv_moemnt_vote_countDown)
        // overRestTime is in milliseconds. Example: 5,400,000 gives h=1 and m=30, shown as 1 hour
        // left. 2,700,000 gives h=0 and m=45, shown as 45 minutes. Anything from 1 to 59,999 shows
        // 1 minute, and 0 or less shows ended.
        val h = (item.vote.overRestTime / 3600000).toInt()
        val m = ((item.vote.overRestTime - (h * 3600 * 1000)).toInt()) / (60 * 1000)

        val countTime = if (item.vote.overRestTime > 3600000 ){
            tvCountDown.setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(helper.itemView.context,R.drawable.ic_countdown_gray),
                    null,null,null)
            tvCountDown.setTextColor(Color.parseColor("#B8B8CC"))
            "剩余${h}小时"
        } else if (item.vote.overRestTime > 0) {
            tvCountDown.setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(helper.itemView.context,R.drawable.ic_countdown_red),
                    null,null,null)
            tvCountDown.setTextColor(Color.parseColor("#FC6656"))
            if(item.vote.overRestTime >= (60 * 1000) ){
                "剩余${m}分钟"
            }else{
                "剩余1分钟"
            }
        } else {
            tvCountDown.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null)
            tvCountDown.setTextColor(Color.parseColor("#B8B8CC"))
            "已结束"
        }

        tvCountDown.text = countTime

        // The argument before the click lambda is true for the owner or anyone who has voted; the
        // one after it is true only for non-owners.
        voteView.setVoteState(a, b, oA, oB, item.owner, voted, item.owner || voted, !item.owner,
            VoteClickLambda(item, h, m, helper))

        // These are default states; the branches below override them for voters and for ended
        // votes.
        helper.setGone(R.id.tv_moment_vote_decs, false)
        helper.setGone(R.id.iv_moment_vote_result, false)
        helper.setText(R.id.tv_vote_show, "点击投票")

        // Only non-owners see their own choice. Option 0 and option 1 get different result images,
        // and someone who has not voted sees the reminder text.
        if (!item.owner) {
            when {
                item.vote.items?.get(0)?.isVote == true -> {
                    voteView.markChosen(0)
                    helper.setGone(R.id.iv_moment_vote_result, true)
                    helper.setImageResource(R.id.iv_moment_vote_result, R.drawable.img_authenticationunagree)
                    helper.setText(R.id.tv_moment_vote_decs, "已投票")
                    helper.setText(R.id.tv_vote_show, "点击查看")
                }
                item.vote.items?.get(1)?.isVote == true -> {
                    voteView.markChosen(1)
                    helper.setGone(R.id.iv_moment_vote_result, true)
                    helper.setImageResource(R.id.iv_moment_vote_result, R.drawable.img_authenticationundisagree)
                    helper.setText(R.id.tv_moment_vote_decs, "已投票")
                    helper.setText(R.id.tv_vote_show, "点击查看")
                }
                else -> {
                    helper.setText(R.id.tv_moment_vote_decs, "评审团请注意分辨照片是不是本人哦")
                }
            }
        }

        // The config must already be stored under this key, since conf is dereferenced without a
        // null check.
        val conf = Hawk.get<SConfigVO>("SPKeys_SP_CONFIG_3700")
        val finish = item.vote.overRestTime <= 0
        // Accepted means ended, strictly more yes than no, and a total of at least voteValidLimit.
        // Example with limit 50: 30 to 20 passes, 25 to 25 does not, and 30 to 19 does not.
        val accepted = (finish && a > b && (a + b) >= conf.openCertConfig.voteValidLimit)

        // finish
        if (finish) {
            helper.setGone(R.id.tv_moment_vote_decs, false)
            helper.setText(R.id.tv_vote_show, "点击查看")
            if (accepted) {
                voteView.finishVote(true)
                helper.setGone(R.id.iv_moment_vote_result, true)
                helper.setImageResource(R.id.iv_moment_vote_result, R.drawable.img_authenticationpast)
                if (item.owner) {
                    helper.setGone(R.id.tv_moment_vote_username_only, true)
                    helper.setGone(R.id.ll_moment_vote_userName, false)
                    helper.setText(R.id.tv_moment_vote_username_only, "恭喜你通过认证！")
                } else {
                    helper.setGone(R.id.tv_moment_vote_username_only, false)
                    helper.setGone(R.id.ll_moment_vote_userName, true)
                    helper.setText(R.id.tv_moment_vote_username1, "恭喜")
                    helper.setText(R.id.tv_moment_vote_username2, item.user.showName)
                    helper.setText(R.id.tv_moment_vote_username3, "通过认证！")
                }

            } else {
                voteView.finishVote(false)
                helper.setGone(R.id.iv_moment_vote_result, true)
                helper.setImageResource(R.id.iv_moment_vote_result, R.drawable.img_authenticationunpast)
                if (item.owner) {
                    helper.setGone(R.id.tv_moment_vote_username_only, true)
                    helper.setGone(R.id.ll_moment_vote_userName, false)
                    helper.setText(R.id.tv_moment_vote_username_only, "很遗憾，你未通过认证")
                } else {
                    helper.setGone(R.id.tv_moment_vote_username_only, false)
                    helper.setGone(R.id.ll_moment_vote_userName, true)
                    helper.setText(R.id.tv_moment_vote_username1, "很遗憾，")
                    helper.setText(R.id.tv_moment_vote_username2, item.user.showName)
                    helper.setText(R.id.tv_moment_vote_username3, "未通过认证")
                }
                helper.setText(R.id.tv_moment_vote_decs, "需要总票数大于" + conf.openCertConfig.voteValidLimit + "，且赞成数大于反对数才可以通过认证哦")
            }
        } else {
            helper.setGone(R.id.tv_moment_vote_username_only, false)
            helper.setGone(R.id.ll_moment_vote_userName, true)
            helper.setText(R.id.tv_moment_vote_username1, "是否赞成")
            helper.setText(R.id.tv_moment_vote_username2, item.user.showName)
            helper.setText(R.id.tv_moment_vote_username3, "通过颜值认证评审?")
        }

        // Host tips by threshold. Under 30 votes it asks for more votes. Otherwise, with a >= b, a
        // lead of up to 10 says likely and more says safe; with a < b, a gap of up to 10 says
        // there is still a chance. Example: 40 to 35 gives the likely tip. The tip is visible only
        // to the owner before the vote ends.
        helper.setText(R.id.tv_moment_vote_host_tips, if ((a + b) < 30) {
            "票数有点少，快去拉票吧"
        } else if (a >= b) {
            if ((a - b) <= 10) {
                "很可能通过哦"
            } else {
                "看来你很受欢迎，稳了"
            }
        } else {
            if ((b - a) <= 10) {
                "别灰心，还有机会的"
            } else {
                "并不是你不好，是这届网友要求太高"
            }
        })

        helper.setGone(R.id.tv_moment_vote_host_tips, item.owner && !finish)
        // The owner, or a caller passing true, never sees the show button and always sees the vote
        // bar. Everyone else sees the bar only after tapping the show button, which sets
        // vote.showing through handleMomentClick.
        if (isSelf || item.owner) {
            helper.setGone(R.id.tv_vote_show, false)
            helper.setGone(R.id.tv_moment_vote_decs, finish && !accepted || (!item.owner && !finish))
            helper.setGone(R.id.svb_moment_vote, true)
        } else {
            helper.setGone(R.id.tv_vote_show, !item.vote.showing)
            helper.setGone(R.id.tv_moment_vote_decs, if (item.vote.showing && !accepted) {
                true
            } else (item.vote.showing && !item.owner && (!finish || accepted)))
            helper.setGone(R.id.svb_moment_vote, item.vote.showing)
        }
    }

    /**
     * Same width rules as the single-picture case in bindPics, but without the container crop.
     * Example at density 1: 1280x720 is wider than 200 and not long (0.5625), so the width is 200;
     * a tall 100x400 gives 90.
     */
    fun calcPicWidth(imgWidth: Float, imgHeight: Float): Int {
        val defValue = AppUtils.dipToPx(200f)
        val defImage = AppUtils.dipToPx(90f)
        val longH = imgWidth / imgHeight < 0.45f
        val longW = imgHeight / imgWidth < 0.45f
        if (imgHeight >= imgWidth) {
            return if (imgHeight > defValue) {
                if (longH) {
                    defImage
                } else {
                    (imgWidth / (imgHeight / defValue)).toInt()
                }
            } else {
                (defValue / imgHeight * imgWidth).toInt()
            }
        } else {
            return if (imgWidth > defValue && longW) {
                if (imgHeight < defImage) {
                    (imgWidth / (imgHeight / defImage)).toInt()
                } else if (imgHeight > defImage) {
                    (defImage / imgHeight * imgWidth).toInt()
                } else {
                    defValue
                }
            } else {
                defValue
            }
        }
    }

    /**
     * Height counterpart of calcPicWidth, with the same rules. Example at density 1: 1280x720
     * gives 720/(1280/200) = 112. 100x400 gives 90/100*400 = 360. 150x180 gives 200.
     */
    fun calcPicHeight(imgWidth: Float, imgHeight: Float): Int {
        val defValue = AppUtils.dipToPx(200f)
        val defImage = AppUtils.dipToPx(90f)
        val longH = imgWidth / imgHeight < 0.45f
        val longW = imgHeight / imgWidth < 0.45f
        if (imgHeight >= imgWidth) {
            if (imgHeight > defValue && longH) {
                if (imgWidth < defImage) {
                    return (imgHeight / (imgWidth / defImage)).toInt()
                } else if (imgWidth > defImage) {
                    return (defImage / imgWidth * imgHeight).toInt()
                }
            }
            return defValue
        } else {
            if (imgWidth > defValue) {
                if (longW) {
                    return defImage
                } else {
                    return (imgHeight / (imgWidth / defValue)).toInt()
                }
            } else {
                return (defValue / imgWidth * imgHeight).toInt()
            }
        }
    }


    fun showPraiseCount(activity: Activity, parent: View, space: View, bgView: ImageView, textView: TextView, praiseCount: String?) {
        // The parent starts hidden and stays hidden for null, non-numeric, zero or negative
        // counts.
        parent.visibility = View.GONE
        if (praiseCount == null || !UrlUtils.isNumeric(praiseCount)) return
        val count = praiseCount.toInt()

        if (count > 0) {
            parent.visibility = View.VISIBLE
            // When the space's params are not ConstraintLayout params, new 0x0 params replace
            // them. The top margin is 2dp from 1500 likes and 0 below.
            var layoutParams = space.layoutParams as? ConstraintLayout.LayoutParams
            if (layoutParams == null) {
                layoutParams = ConstraintLayout.LayoutParams(0, 0)
            }
            if (count >= 1500) {
                layoutParams?.topMargin = AppUtils.dipToPx(2f)
            } else {
                layoutParams?.topMargin = AppUtils.dipToPx(0f)
            }
            space.layoutParams = layoutParams
            bgView.setImageResource(getLikesIconResId(activity, count))
            textView.text = formatCount(count)
        }
    }

    private fun formatCount(count: Int): String {
        // Values are truncated, not rounded. Examples: 999 gives "999", 1250 gives "1.2k", 1999
        // gives "1.9k", 15990 gives "1.5w" and 10000 gives "1w". The k and w suffixes are literal
        // pattern characters.
        return if (count in 0..999) {
            count.toString()
        } else if (1000 <= count && 9999 >= count) {
            val decimalFormat = DecimalFormat("0.#k")
            decimalFormat.roundingMode = RoundingMode.DOWN
            decimalFormat.format(count * 1f / 1000)
        } else {
            val decimalFormat = DecimalFormat("0.#w")
            decimalFormat.roundingMode = RoundingMode.DOWN
            decimalFormat.format(count * 1f / 10000)
        }
    }

    private fun getLikesIconResId(activity: Activity, count: Int): Int {
        // The badge is looked up by drawable name at run time, so every tier name must exist as a
        // drawable. Example: 1500 uses the 1000..1999 tier, and 1,000,000 or more uses the last
        // one.
        when (count) {
            in 0..99 -> return AppUtils.getResourceId(activity, "drawable", "img_likes_a")
            in 100..299 -> return AppUtils.getResourceId(activity, "drawable", "img_likes_b")
            in 300..499 -> return AppUtils.getResourceId(activity, "drawable", "img_likes_c")
            in 500..999 -> return AppUtils.getResourceId(activity, "drawable", "img_likes_d")
            in 1000..1999 -> return AppUtils.getResourceId(activity, "drawable", "img_likes_e")
            in 2000..2999 -> return AppUtils.getResourceId(activity, "drawable", "img_likes_f")
            in 3000..3999 -> return AppUtils.getResourceId(activity, "drawable", "img_likes_g")
            in 4000..4999 -> return AppUtils.getResourceId(activity, "drawable", "img_likes_h")
            in 5000..9999 -> return AppUtils.getResourceId(activity, "drawable", "img_likes_i")
            in 10000..19999 -> return AppUtils.getResourceId(activity, "drawable", "img_likes_j")
            in 20000..29999 -> return AppUtils.getResourceId(activity, "drawable", "img_likes_k")
            in 30000..39999 -> return AppUtils.getResourceId(activity, "drawable", "img_likes_l")
            in 40000..49999 -> return AppUtils.getResourceId(activity, "drawable", "img_likes_m")
            in 50000..99999 -> return AppUtils.getResourceId(activity, "drawable", "img_likes_n")
            in 100000..199999 -> return AppUtils.getResourceId(activity, "drawable", "img_likes_o")
            in 200000..299999 -> return AppUtils.getResourceId(activity, "drawable", "img_likes_p")
            in 300000..499999 -> return AppUtils.getResourceId(activity, "drawable", "img_likes_q")
            in 500000..999999 -> return AppUtils.getResourceId(activity, "drawable", "img_likes_r")
            else -> return AppUtils.getResourceId(activity, "drawable", "img_likes_s")
        }
    }

    fun setCertIcon(certMode: String?, imageView: ImageView) {
        // Same as setCertIconWithHide with hide false, so "uncert" shows the uncertified badge.
        setCertIconWithHide(certMode, imageView, false)
    }

    fun setCertIconWithHide(certMode: String?, imageView: ImageView, hide: Boolean) {
        // The view is made visible first, because rows are recycled and an earlier bind may have
        // hidden it. Null or unknown modes end hidden, and "uncert" is hidden only when hide is
        // true.
        imageView.visibility = View.VISIBLE
        when (certMode) {
            "sugar_cert" -> {
                imageView.setImageResource(R.drawable.ic_certifiedbadge)
            }
            "icon_cert" -> {
                imageView.setImageResource(R.drawable.ic_realpersonbadge)
            }
            "real_cert" -> {
                imageView.setImageResource(R.drawable.ic_facedistinguish)
            }
            "uncert" -> {
                if (hide) {
                    imageView.visibility = View.GONE
                } else {
                    imageView.setImageResource(R.drawable.ic_uncertificated)
                }
            }
            else -> {
                imageView.visibility = View.GONE
            }
        }
    }
    /**
     * 发送显摆更新广播
     */
    fun sendMomentUpdate(data: UpdateMomentEntity) {
        // The action and the extra key are the same string; handleMomentUpdate reads both.
        val intent = Intent("Broadcast_UPDATE_MOMENT")
        intent.putExtra("Broadcast_UPDATE_MOMENT", data)
        LocalBroadcasts.sendIntent(intent)
    }

    fun <T> handleMomentUpdate(action: String?, intent: Intent?, adapter: BaseQuickAdapter<T, BaseViewHolder>?) {
        // Only VOTE updates change anything. The first row that is an SMomentItemVO with the same
        // id takes the new vote and is redrawn, with the header count added to the data index.
        // Rows of other types are skipped, and other update types are ignored.
        if ("Broadcast_UPDATE_MOMENT" == action && intent != null && intent.hasExtra("Broadcast_UPDATE_MOMENT")) {
            val data = intent.getSerializableExtra("Broadcast_UPDATE_MOMENT") as UpdateMomentEntity
            val item: SMomentItemVO = data.moment
            val type: UpdateMomentType = data.type
            when (type) {
                UpdateMomentType.VOTE -> {
                    if (adapter != null) {
                        val list = adapter.data
                        if (list != null) {
                            for ((idx, m) in list.withIndex()) {
                                if (m is SMomentItemVO && m.id == item.id) {
                                    m.vote = item.vote
                                    adapter.notifyItemChanged(idx + adapter.headerLayoutCount)
                                    break
                                }
                            }
                        }
                    }
                }
                else -> {
                }
            }
        }
    }

    fun attachTouchListener(rv: RecyclerView, callback: (Float, Float) -> Unit) {
        // Each call adds another listener, because RecyclerView keeps every item touch listener
        // added to it.
        val touchListener = RawTouchInterceptor(callback)
        rv.addOnItemTouchListener(touchListener)
    }

    fun showMutePopup(view: View, x: Int, y: Int, consumer: () -> Unit) {
        // A one-entry popup; selecting that entry invokes consumer. view.context must be an
        // Activity for the cast.
        val itemList = ArrayList<String>()
        itemList.add("静音播放")

        SelectPopup(view.context as Activity, itemList) {
            consumer.invoke()
        }.showAt(view, x, y)
    }

    internal class PopupActionClickListener(val parent: View, val text: String, val popup: EasyPopup) : View.OnClickListener {
        override fun onClick(v: View?) {
            // Copies through copyToClipboard, which toasts only when the clipboard service is
            // available, then always dismisses the popup.
            MomentHelper.copyToClipboard(parent.context, text)
            popup.dismiss()
        }
    }

    object NoopConsumer: Consumer<EnumConfirmDialogButton> {
        /**
         * Accepts any dialog button and does nothing.
         */
        override fun accept(t: EnumConfirmDialogButton?) {

        }
    }

    internal class PicPreviewClickListener(val item: SMomentItemVO, val context: Context, val index: Int) : View.OnClickListener {

        override fun onClick(v: View?) {
            // Re-applies the mask colour and, when the moment has a user, the owner flag to every
            // picture, matching what bindPics sets, so the viewer sees the same values even for
            // pictures changed since binding.
            if (!TextUtils.isEmpty(item!!.firedColor)) {
                for (pic: MomentPic in item!!.pics) {
                    pic._maskColor = item!!.firedColor
                    item?.user?.let {
                        pic._isMyPosted = item!!.owner
                    }
                }
            }
            // The mask flag is set before the viewer opens. The cast needs an Activity context.
            MomentControlFragment.setNeedShowMaskView(true)
            MomentComponent.getMomentFlow().openPhotoViewer(context as Activity, item!!.pics, index)
        }
    }


    /**
     * Asks for one location fix and stores it in LocationConfig (the user's info is not updated).
     */
    fun requestLocation(activity: Activity) {
        // The nullable var exists before construction so the listener can stop this manager after
        // its first callback; a null location changes nothing.
        var manager: NimLocationManager? = null
        manager = NimLocationManager(activity, NimLocationManager.NimLocationListener { location ->
            manager?.stop()
            if (location != null) {
                LocationConfig.updateLocation(location, false)
            }
        })
        manager.request()
    }

    internal class VoiceFiredCallback(val item: SMomentItemVO) : ApiCallback<Any?>() {

        override fun onSuccess(result: Any?) {
            // result must be a CommonResult or null, or the cast throws.
            handleResult(result as CommonResult?);
        }

        fun handleResult(result: CommonResult?) {
            super.onSuccess(result)
            // Same effect as the firePicture success callback in onPlayStatusChanged: the first
            // voice is marked fired and pendingAudioItem is cleared.
            item.voices.get(0).fired = true
            MomentHelper.pendingAudioItem = null
        }
    }
}
