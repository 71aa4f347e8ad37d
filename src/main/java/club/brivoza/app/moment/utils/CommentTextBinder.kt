/*
 * Builds the styled text of one moment comment line and, for voice comments, sets up the voice
 * player views in a recycled list row. Both public entry points feed the one builder, which
 * appends the commenter's name, an optional reply target, a colon and the comment body into a
 * single SpannableStringBuilder, adding clickable spans as it goes. Alias icons are placed only
 * after all text is in, at indexes recorded while appending. The voice part resets the row's
 * player views and then reflects the shared audio player's playing or loading state for this
 * comment's id.
 */
package club.brivoza.app.moment.utils

import android.app.Activity
import club.brivoza.app.user.UserModule
import club.brivoza.app.moment.MomentNavigator
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.AnimationDrawable
import android.os.Handler
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import club.brivoza.app.AppApplicationLike
import club.brivoza.app.R
import club.brivoza.app.common.ui.VerticalCenterImageSpan
import club.brivoza.app.moment.MomentComponent
import club.brivoza.app.moment.model.entity.SAliasVO
import club.brivoza.app.moment.model.entity.SMomentCommentItemVO
import club.brivoza.app.moment.model.entity.SMomentItemVO
import club.brivoza.app.moment.model.menum.EnumCommentType

import com.ch.base.utils.ToastUtils
import com.chad.library.adapter.base.BaseViewHolder

/**
 * 评论文本绑定工具类
 */
object CommentTextBinder {

    /**
     * 绑定评论文本（含@用户、假名等解析），包含 reply 类型的回复对象
     */
    fun bindComment(helper: BaseViewHolder, myUserId: String, bean: SMomentItemVO?, commentItem: SMomentCommentItemVO, alias: SAliasVO?, listener: MomentItemClickListener?) {
        // Passes the moment item through, so taps on the comment body report it to the listener.
        buildCommentText(true, helper, myUserId, bean, commentItem, alias, listener)
    }

    /**
     * 绑定子评论文本（不显示 reply 类型的回复对象）
     */
    fun bindSubComment(helper: BaseViewHolder, myUserId: String, commentItem: SMomentCommentItemVO, alias: SAliasVO?, listener: MomentItemClickListener?) {
        // Passes null as the moment item, so body taps on a sub-comment reach the listener with a
        // null item. With false as the flag, a "reply" target is never appended, but a "subReply"
        // target still is.
        buildCommentText(false, helper, myUserId, null, commentItem, alias, listener)
    }

    /**
     * 构建评论文本
     * @param isTopLevel true 时显示 reply 类型的回复对象及其假名图标
     */
    private fun buildCommentText(isTopLevel: Boolean, helper: BaseViewHolder, myUserId: String, bean: SMomentItemVO?, commentItem: SMomentCommentItemVO, alias: SAliasVO?, listener: MomentItemClickListener?) {
        // Both voice containers are hidden first because the holder is reused; the VOICE branch
        // below shows exactly one of them again.
        helper.setGone(R.id.item_recorder_length, false)
        helper.setGone(R.id.item_recorder_length_first_line, false)

        val textView = helper.getView<View>(R.id.tv_moment_detail_comment_reply_text) as TextView
        // Without this movement method the ClickableSpans on the text would not respond to taps.
        textView.movementMethod = ClickSpanMovementMethod.obtain()

        val itemUser = commentItem.user
        val showName = itemUser.showName

        // Stays -1 unless a replied user with an alias flag is appended; the icon blocks below
        // skip any negative value.
        var repliedAliasStartIndex = -1

        val sb = SpannableStringBuilder()
        var start = sb.length
        sb.append(showName)
        val mentionUtils = MentionUtils
        // The name is the first text appended, so it covers 0 until showName.length; the
        // commenter's icon placement further down depends on this.
        sb.setSpan(mentionUtils.createAliasSpan(helper.itemView.context, commentItem.user, alias, commentItem.momentId), start, start + showName.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        sb.setSpan(StyleSpan(Typeface.BOLD), start, start + showName.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // 假名图标的占位字符
        if (itemUser.isAlias() && commentItem.user.hasAlias()) {
            // This placeholder must come right after the commenter's name. The icon span below is
            // set at showName.length..showName.length+1, which only works because the name starts at index
            // 0. For example, with the name "Tom", the placeholder sits at index 3.
            sb.append("1")
        }
        //仅在主体评论中加入回复文本
        if (isTopLevel && commentItem.replyType != null && commentItem.replyType == "reply" && commentItem.repliedUser != null) {
            // Prefers the replied user's alias and falls back to the show name only when the alias
            // is null.
            val repliedUserToShow = if (commentItem.repliedUser.alias == null) commentItem.repliedUser.showName else commentItem.repliedUser.alias

            sb.append(" 回复 ")
            start = sb.length
            sb.append(repliedUserToShow)
            // 记录被回复用户假名图标位置
            val repliedUser = commentItem.repliedUser
            if (repliedUser.isAlias()) {
                // Records the index just after the replied name. For example, "Tom" plus " 回复 "
                // puts the start at 7, and "Ann" ends at 10, so the icon sits at 10; with the
                // commenter's placeholder it becomes 11. The index is recorded even when no
                // placeholder follows, but the icon blocks also require hasAlias, so it is then
                // unused.
                repliedAliasStartIndex = sb.length
                if (repliedUser.hasAlias()) {
                    sb.append("1")
                }
            }
            // Spans are set on the name's range only, so the placeholder after it gets its own
            // icon and click spans later.
            sb.setSpan(mentionUtils.createAliasSpan(helper.itemView.context, repliedUser, alias, commentItem.momentId), start, start + repliedUserToShow.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            sb.setSpan(StyleSpan(Typeface.BOLD), start, start + repliedUserToShow.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        // Unlike the "reply" branch above, this runs for both top-level comments and sub-comments.
        if (commentItem.replyType != null && commentItem.replyType == "subReply" && commentItem.repliedUser != null) {
            val repliedUserToShow = if (commentItem.repliedUser.alias == null) commentItem.repliedUser.showName else commentItem.repliedUser.alias

            sb.append(" 回复 ")
            start = sb.length
            sb.append(repliedUserToShow)
            // 记录被回复用户假名图标位置
            val repliedUser = commentItem.repliedUser
            if (repliedUser.isAlias()) {
                repliedAliasStartIndex = sb.length
                if (repliedUser.hasAlias()) {
                    sb.append("1")
                }
            }
            sb.setSpan(mentionUtils.createAliasSpan(helper.itemView.context, repliedUser, alias, commentItem.momentId), start, start + repliedUserToShow.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            sb.setSpan(StyleSpan(Typeface.BOLD), start, start + repliedUserToShow.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        // 评论内容前的冒号分隔符
        sb.append("\uff1a")
        // With a null comment the text ends at the colon, but the alias icons and voice views are
        // still handled.
        if (commentItem.comment != null) {
            if (commentItem.atMap == null) {
                start = sb.length
                sb.append(commentItem.comment)

                var end = start + commentItem.comment.length
                // With no mention map, the whole body is a single span that reports a tap as a
                // click on the moment item.
                sb.setSpan(CommentClickSpan(listener, helper, bean), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            } else {
                // Splits the body around the mention keys in atMap; each piece is handled
                // separately and followed by one appended space.
                val split = mentionUtils.splitByKeywords(commentItem.comment, commentItem.atMap)
                for (item in split) {
                    //从item中提取userId
                    val userId = mentionUtils.extractUserId(item)

                    //根据map判断当前昵称是否存在
                    val needChange = commentItem.atMap.containsKey(item.trim { it <= ' ' })
                    val afterFormateItem = if (needChange) mentionUtils.formatMentionText(item, commentItem.atMap) else item
                    start = sb.length
                    sb.append(afterFormateItem).append(" ")

                    // Only formatted pieces that contain "@" become user mention spans, flagged
                    // when the extracted id equals myUserId. Every other piece gets a span as long
                    // as the raw piece, which is the same as the appended text whenever no
                    // formatting took place.
                    if (afterFormateItem.contains("@") && needChange) {
                        sb.setSpan(mentionUtils.createUserSpan(helper.itemView.context, userId, userId == myUserId), start, start + afterFormateItem.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    } else {
                        sb.setSpan(MentionClickSpan(listener, helper, bean), start, start + item.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                }
            }
        }

        //检查主体评论人的假名
        val itemUserAfter = commentItem.user
        // Icons are set only now, after every append, so later appends cannot shift the
        // placeholder indexes.
        if (itemUserAfter.isAlias() && commentItem.user.hasAlias()) {
            // 显示假名图标
            sb.setSpan(VerticalCenterImageSpan(helper.itemView.context, R.drawable.ic_fakeid), showName.length, showName.length + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            //假名可以点击
            sb.setSpan(AliasUserClickSpan(helper, commentItem, alias), showName.length, showName.length + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        //检查被回复人的假名
        if (commentItem.replyType != null && commentItem.replyType == "subReply" && commentItem.repliedUser != null && commentItem.repliedUser.hasAlias()) {
            // This covers sub-reply targets: the icon opens the replied user's profile.
            val repliedUser = commentItem.repliedUser
            if (repliedUser.isAlias() && repliedAliasStartIndex >= 0) {
                // 显示被回复人假名图标
                sb.setSpan(VerticalCenterImageSpan(helper.itemView.context, R.drawable.ic_fakeid), repliedAliasStartIndex, repliedAliasStartIndex + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
                //假名可以点击
                sb.setSpan(RepliedAliasUserClickSpan(helper, commentItem, alias), repliedAliasStartIndex, repliedAliasStartIndex + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }

        // 顶级评论中检查被回复人的假名
        if (isTopLevel && commentItem.replyType != null && commentItem.replyType == "reply" && commentItem.repliedUser != null && commentItem.repliedUser.hasAlias()) {
            // This covers top-level reply targets: the icon shows a toast through FakeIdClickSpan
            // instead of opening a profile.
            val repliedUser = commentItem.repliedUser
            if (repliedUser.isAlias() && repliedAliasStartIndex >= 0) {
                // 显示被回复人假名图标
                sb.setSpan(VerticalCenterImageSpan(helper.itemView.context, R.drawable.ic_fakeid), repliedAliasStartIndex, repliedAliasStartIndex + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
                //假名可以点击
                sb.setSpan(FakeIdClickSpan(commentItem, myUserId), repliedAliasStartIndex, repliedAliasStartIndex + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }

        // 根据评论类型填充内容
        when (commentItem.getCommentType()!!) {
            // The `!!` throws if the comment type is null. Types other than WORDS and VOICE leave
            // the text unset on the view.
            EnumCommentType.WORDS -> helper.setText(R.id.tv_moment_detail_comment_reply_text, sb)
            EnumCommentType.VOICE -> {
                helper.setText(R.id.tv_moment_detail_comment_reply_text, sb)
                val imgRecorderAnim: ImageView
                val proRecorderAnim: ProgressBar

                // 判断使用哪个元素显示语音
                if (commentItem.replyType == "subReply" || sb.length > 6) {
                    // 使用常规语音控件
                    helper.setGone(R.id.item_recorder_length, true)
                    helper.setText(R.id.tv_item_recorder_time, String.format("%s\"", commentItem.voiceComment.time))
                    imgRecorderAnim = helper.getView<ImageView>(R.id.iv_recorder_anim)
                    proRecorderAnim = helper.getView<ProgressBar>(R.id.pro_recorder_anim)
                } else {
                    // 使用首行语音控件
                    helper.setGone(R.id.item_recorder_length_first_line, true)
                    helper.setText(R.id.tv_item_recorder_time_first_line, String.format("%s\"", commentItem.voiceComment.time))
                    imgRecorderAnim = helper.getView<ImageView>(R.id.iv_recorder_anim_first_line)
                    proRecorderAnim = helper.getView<ProgressBar>(R.id.pro_recorder_anim_first_line)
                }

                // Stopping any running animation and restoring the static icon and hidden progress
                // clears state left from the row's previous binding.
                if (imgRecorderAnim.drawable is AnimationDrawable) {
                    (imgRecorderAnim.drawable as AnimationDrawable).stop()
                }
                imgRecorderAnim.setImageResource(R.drawable.ic_contentvoice1)
                proRecorderAnim.visibility = View.GONE
                // Applies when the shared player is playing and its cached source is this
                // comment's id.
                if (AppApplicationLike.isAudioPlaying() && AppApplicationLike.playAudioUtil.isCacheSource(commentItem.id)) {
                    val ainim = helper.itemView.context.resources.getDrawable(R.drawable.play_ainm) as AnimationDrawable
                    imgRecorderAnim.setImageDrawable(ainim)
                    // The start is posted to the current thread's looper, so it runs after this
                    // bind returns rather than during it.
                    val handler = Handler()
                    handler.post(StartAnimationTask(ainim))
                }
                // Same animation, for the case where playback comes from a file path matched to
                // this comment's id.
                if (AppApplicationLike.isAudioPlaying() && AppApplicationLike.playAudioUtil.hasFilePath() && AppApplicationLike.playAudioUtil.isFilePathSource(commentItem.id))  {
                    val ainim = helper.itemView.context.resources.getDrawable(R.drawable.play_ainm) as AnimationDrawable
                    imgRecorderAnim.setImageDrawable(ainim)
                    val handler = Handler()
                    handler.post(StartPlayingAnimationTask(ainim))
                }
                // The spinner is shown while the player is loading this comment's cached source,
                // whatever the playing state.
                if (AppApplicationLike.playAudioUtil != null && AppApplicationLike.playAudioUtil.isLoading() && AppApplicationLike.playAudioUtil.isCacheSource(commentItem.id)) {
                    proRecorderAnim.visibility = View.VISIBLE
                }
            }
            else -> {}
        }
        // Registers the two voice containers and the text view as child-click targets with the
        // adapter, whichever of them is visible.
        helper.addOnClickListener(R.id.item_recorder_length)
        helper.addOnClickListener(R.id.item_recorder_length_first_line)
        helper.addOnClickListener(R.id.tv_moment_detail_comment_reply_text)
    }

    /**
     * Taps on a comment body with no mention map report the holder's current adapter position and
     * the moment item.
     */
    private class CommentClickSpan(
        private val listener: MomentItemClickListener?,
        private val holder: BaseViewHolder,
        private val item: SMomentItemVO?
    ) : ClickableSpan() {

        override fun onClick(widget: View) {
            listener?.onItemClick(holder.adapterPosition, item)
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            // Replaces the link color with a fixed color and removes the underline, so the body
            // reads as plain text.
            ds.color = Color.parseColor("#474766")
            ds.isUnderlineText = false
        }
    }

    /**
     * Same behavior as CommentClickSpan. It is used for non-mention pieces of a body that has a
     * mention map.
     */
    private class MentionClickSpan(
        private val listener: MomentItemClickListener?,
        private val holder: BaseViewHolder,
        private val item: SMomentItemVO?
    ) : ClickableSpan() {

        override fun onClick(widget: View) {
            listener?.onItemClick(holder.adapterPosition, item)
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = Color.parseColor("#474766")
            ds.isUnderlineText = false
        }
    }

    /**
     * 评论用户假名图标点击Span
     */
    private class AliasUserClickSpan(
        private val holder: BaseViewHolder,
        private val commentItem: SMomentCommentItemVO,
        private val alias: SAliasVO?
    ) : ClickableSpan() {

        override fun onClick(widget: View) {
            // Casts the row's context to Activity, so it needs an Activity-hosted view, and opens
            // the commenter's profile along with the current user.
            MomentNavigator.openUserProfile((holder.itemView.context as Activity), commentItem.user, UserModule.sharedController().user)
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = Color.parseColor("#474766")
            ds.isUnderlineText = false
        }
    }

    /**
     * 被回复用户假名图标点击Span
     */
    private class RepliedAliasUserClickSpan(
        private val holder: BaseViewHolder,
        private val commentItem: SMomentCommentItemVO,
        private val alias: SAliasVO?
    ) : ClickableSpan() {

        override fun onClick(widget: View) {
            // Same as the commenter's icon, but opens the profile of the replied user.
            MomentNavigator.openUserProfile((holder.itemView.context as Activity), commentItem.repliedUser, UserModule.sharedController().user)
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = Color.parseColor("#474766")
            ds.isUnderlineText = false
        }
    }

    /**
     * Used only on the top-level "reply" target's icon, where it shows a toast instead of
     * navigating.
     */
    private class FakeIdClickSpan(private val commentItem: SMomentCommentItemVO, private val myUserId: String) : ClickableSpan() {

        override fun onClick(widget: View) {
            // 检查被回复用户是否为自己
            val isSameAppId = commentItem.repliedUser.isSelf(myUserId)

            if (isSameAppId) {
                ToastUtils.showShort("这是你的马甲")
            } else {
                ToastUtils.showShort("这是一个匿名马甲")
            }
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = Color.parseColor("#474766")
            ds.isUnderlineText = false
        }
    }

    /**
     * Runnable that starts the animation when it is run from the posted queue; it is used for
     * cached-source playback.
     */
    private class StartAnimationTask(private val animation: AnimationDrawable) : Runnable {

        override fun run() {
            animation.start()
        }
    }

    /**
     * Identical in effect to StartAnimationTask; it is posted for file-path playback.
     */
    private class StartPlayingAnimationTask(private val animation: AnimationDrawable) : Runnable {

        override fun run() {
            animation.start()
        }
    }
}
