/*
 * Binds a comment detail list with three row kinds: the main comment, its sub-replies, and a fold
 * row that shows either a load-more prompt or a loading block. convert picks the binder by view
 * type. Each comment binder resets recycled views, fills in the author's details, then builds the
 * content as a SpannableStringBuilder in which @mentions, the replied-to user and plain text each
 * get their own spans. Taps on text spans and long presses (through CommentTouchListener) go to
 * the CommentClickListener passed in, while taps on avatars, names and other child views are
 * registered with addOnClickListener. myUserInfo must be set before any comment with an at-map is
 * bound, and setHighLightPosition must be called before the target row binds for its flash to
 * play.
 */
package club.brivoza.app.moment.ui.adapter

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.AnimationDrawable
import android.os.Handler
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.ClickableSpan
import android.text.style.StyleSpan
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import club.brivoza.app.AppApplicationLike
import club.brivoza.app.R
import club.brivoza.app.common.ui.LoadMoreEndView
import club.brivoza.app.common.ui.VerticalCenterImageSpan
import club.brivoza.app.moment.MomentComponent
import club.brivoza.app.user.UserModule
import club.brivoza.app.moment.MomentNavigator
import club.brivoza.app.moment.MomentDetailIDataInterface
import club.brivoza.app.moment.model.entity.BetweenCommentFoldEntity
import club.brivoza.app.moment.model.entity.MomentDetailComment
import club.brivoza.app.moment.model.entity.SAliasVO
import club.brivoza.app.moment.model.entity.UserBrief
import club.brivoza.app.moment.model.menum.EnumCommentType
import club.brivoza.app.moment.utils.ClickSpanMovementMethod
import club.brivoza.app.moment.utils.MentionUtils
import club.brivoza.app.moment.utils.MomentHelper
import club.brivoza.app.user.model.entity.BaseUserVO
import club.brivoza.app.utils.DateUtils

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ch.base.utils.glide.GlideImageLoader
import com.netease.nim.uikit.common.util.string.StringUtil

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

/**
 * Starts with an empty list; items are supplied later through the base adapter. clickTextListener
 * is shared by every row's text spans and touch listeners.
 */
class CommentDetailAdapter(private val clickTextListener: CommentClickListener) :
    BaseMultiItemQuickAdapter<MomentDetailIDataInterface, BaseViewHolder>(ArrayList<MomentDetailIDataInterface>()) {
    /**
     * Compared by id with each mention's user id to mark mentions of the current user; being
     * lateinit, reading it before assignment throws, which happens as soon as a comment with a
     * non-null atMap is bound.
     */
    lateinit var myUserInfo: BaseUserVO
    /**
     * Passed unchanged to MentionUtils.createAliasSpan for the replied-to name in sub-replies; it
     * may stay null.
     */
    var alias: SAliasVO? = null
    /**
     * Adapter position of the sub-reply to flash once; -1 means none. bindCommentItem sets it back
     * to -1 after starting the animation, so the flash does not repeat when the row rebinds.
     */
    private var highlightPosition = -1 //高亮的评论位置


    /**
     * Registers each view type number with its layout; the numbers must match the item types
     * reported by the data items, since convert switches on the same three values.
     */
    init {
        addItemType(235, R.layout.adapter_moment_comment_detail_main)
        addItemType(234, R.layout.view_moment_comment_item)
        addItemType(236, R.layout.view_moment_comment_fold_item)
        // The base adapter's load-more footer uses the layout supplied by LoadEndItem.
        setLoadMoreView(LoadEndItem())
    }

    /**
     * Only stores the position and redraws nothing, so the flash appears when that row is next
     * bound.
     */
    fun setHighLightPosition(position: Int) { //设置高亮评论位置
        highlightPosition = position
    }

    /**
     * Dispatches on the holder's view type and casts the item to the entity that type expects; an
     * item whose type and class disagree throws ClassCastException. Unknown types bind nothing.
     */
    override fun convert(helper: BaseViewHolder, item: MomentDetailIDataInterface) {
        when (helper.itemViewType) {
            234 -> { //子回复
                bindCommentItem(helper, item as MomentDetailComment)
            }
            235 -> { //评论
                bindMainComment(helper, item as MomentDetailComment)
            }
            236 -> { //加载更多回复
                val loadingEntity = item as BetweenCommentFoldEntity
                // setGone's second argument means visible, so a loading fold row shows only the
                // loading block and an idle one shows only the fold prompt.
                if (loadingEntity.isLoading) {
                    helper.setGone(R.id.ll_comment_fold_item, false)
                    helper.setGone(R.id.cl_comment_fold_item_loading, true)
                } else {
                    helper.setGone(R.id.ll_comment_fold_item, true)
                    helper.setGone(R.id.cl_comment_fold_item_loading, false)
                }
            }
            else -> {
            }
        }
    }

    /**
     * 绑定主评论(评论)
     */
    private fun bindMainComment(helper: BaseViewHolder, comment: MomentDetailComment) {
        val context = helper.itemView.context
        // Rows are recycled, so the audio block is hidden first and shown again only when this
        // comment carries voice data; without the reset a text comment could show a previous row's
        // player.
        helper.setGone(R.id.ll_moment_post_audio_audio, false)
        if (comment.voiceComment != null) {
            helper.setGone(R.id.ll_moment_post_audio_audio, true)
        }
        //用户信息
        if (comment.user != null) {
            val isFemale = comment.user.isFemale
            // The alias badge is visible exactly when the author posts under an alias.
            helper.setGone(R.id.iv_moment_comment_alias, comment.user.isAlias)
            MomentHelper.setCertIcon(
                comment.user.certMode, helper.getView(R.id.iv_moment_comment_authenticate)
            )
            //用户昵称
            helper.setText(R.id.tv_moment_comment_user_name, comment.user.showName)
            //用户签名
            if (comment.user.isAlias) {
                // Aliased authors get a fixed hidden-info line instead of their subInfo, plus a
                // gender-specific name colour; non-aliased authors take the other branch.
                if (comment.user.isFemale) {
                    helper.setText(R.id.tv_moment_comment_user_info, "她隐藏了个人信息")
                    GlideImageLoader.loadImageWithDefault(
                        context, comment.user.icon, R.drawable.avatar,
                        helper.getView<View>(R.id.iv_moment_comment_avatar) as ImageView
                    )
                    helper.setTextColor(
                        R.id.tv_moment_comment_user_name,
                        ContextCompat.getColor(context, R.color.moment_nickname_color_female)
                    )
                } else {
                    helper.setText(R.id.tv_moment_comment_user_info, "他隐藏了个人信息")
                    GlideImageLoader.loadImageWithDefault(
                        context, comment.user.icon, R.drawable.avatar,
                        helper.getView<View>(R.id.iv_moment_comment_avatar) as ImageView
                    )
                    helper.setTextColor(
                        R.id.tv_moment_comment_user_name,
                        ContextCompat.getColor(context, R.color.moment_nickname_color_man)
                    )
                }
            } else {
                // Non-aliased authors use the neutral name colour; setting it on every bind
                // replaces an alias colour left behind by a recycled row.
                helper.setTextColor(
                    R.id.tv_moment_comment_user_name,
                    ContextCompat.getColor(context, R.color.moment_nickname_color1)
                )
                GlideImageLoader.loadImageWithDefault(
                    context, comment.user.icon, R.drawable.avatar,
                    helper.getView<View>(R.id.iv_moment_comment_avatar) as ImageView
                )

                // An uncertified author with no icon gets a gendered placeholder image, set right
                // after the Glide request.
                if ("uncert" == comment.user.certMode && TextUtils
                        .isEmpty(comment.user.icon)
                ) {
                    if (comment.user.isFemale) {
                        helper.setImageResource(
                            R.id.iv_moment_comment_avatar,
                            R.mipmap.uncert_avatar_female
                        )
                    } else {
                        helper.setImageResource(
                            R.id.iv_moment_comment_avatar,
                            R.mipmap.uncert_avatar_man
                        )
                    }
                }
                // The info line is hidden when subInfo is null or empty; otherwise it shows the
                // text with a gender icon drawn to its left.
                if (TextUtils.isEmpty(comment.user.subInfo)) {
                    helper.setGone(R.id.tv_moment_comment_user_info, false)
                } else {
                    helper.setGone(R.id.tv_moment_comment_user_info, true)
                    helper.setText(R.id.tv_moment_comment_user_info, comment.user.subInfo)
                    val textView =
                        helper.getView<TextView>(R.id.tv_moment_comment_user_info)
                    if (comment.user.isFemale) {
                        textView.setCompoundDrawablesWithIntrinsicBounds(
                            ContextCompat.getDrawable(
                                context,
                                R.drawable.ic_gender_female_8px_r
                            ),
                            null,
                            null,
                            null
                        )
                    } else {
                        textView.setCompoundDrawablesWithIntrinsicBounds(
                            ContextCompat.getDrawable(
                                context,
                                R.drawable.ic_gender_male_8px_r
                            ),
                            null,
                            null,
                            null
                        )
                    }
                }
            }
        }

        helper.setText(R.id.tv_moment_detail_comment_order, comment._commentOrder)
        //评论内容
        val tvContent = helper.getView<TextView>(R.id.tv_moment_comment_content)
        // The long-press listener is attached whether or not the content is shown; each bind
        // creates a new listener, which replaces the one left by the previously bound item.
        tvContent.setOnTouchListener(CommentTouchListener(clickTextListener, comment))
        if (StringUtil.isEmpty(comment.comment)) {
            helper.setGone(R.id.tv_moment_comment_content, false)
        } else {
            helper.setGone(R.id.tv_moment_comment_content, true)
            val tv_moment_comment_content = helper.getView<View>(R.id.tv_moment_comment_content) as TextView
            // ClickSpanMovementMethod is installed so the ClickableSpans built below react to
            // taps.
            tv_moment_comment_content.setMovementMethod(ClickSpanMovementMethod.obtain())
            // The at-map is copied into a local HashMap only to choose between the mention path
            // and plain text; lookups inside the loop still read comment.atMap.
            var atMap: HashMap<String, String>? = null
            if (comment.atMap != null) {
                atMap = HashMap()
                atMap.putAll(comment.atMap)
            }
            if (atMap != null) {
                val spannableStringBuilder = SpannableStringBuilder()
                // splitByKeywords cuts the text into segments using the at-map. Each segment is
                // appended followed by one space, and a span covers the segment alone. For
                // segments "@Amy" and "hi", "@Amy" spans 0..4, a space sits at 4, and "hi" starts
                // at 5.
                val segments = MentionUtils.splitByKeywords(comment.comment, atMap)
                for (item in segments) {
                    var segment = item
                    // The user id is taken from the raw segment, before formatMentionText may
                    // rewrite it.
                    val userId = MentionUtils.extractUserId(segment)
                    val mentionMap = comment.atMap
                    var flag: Boolean
                    // A segment counts as a mention only when its trimmed text is a key of the
                    // at-map, and only then is it reformatted.
                    flag = if (mentionMap.containsKey(segment.trim { it <= ' ' })) {
                        segment = MentionUtils.formatMentionText(segment, comment.atMap)
                        true
                    } else {
                        false
                    }
                    val start = spannableStringBuilder.length
                    spannableStringBuilder.append(segment).append(" ")
                    val end = start + segment.length
                    // The user span is added only if the formatted text still contains '@'; the
                    // third argument to createUserSpan is true when the mention names the current
                    // user.
                    if (segment.contains("@") && flag) { //检查是否包含mention
                        spannableStringBuilder.setSpan(
                            MentionUtils.createUserSpan(
                                helper.itemView.context,
                                userId,
                                userId == myUserInfo.id
                            ),
                            start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                }
                helper.setText(R.id.tv_moment_comment_content, spannableStringBuilder)
            } else {
                helper.setText(R.id.tv_moment_comment_content, comment.comment)
            }
        }
        //发布时间
        if (comment.releaseTime <= 0) {
            helper.setGone(R.id.tv_moment_comment_push_time, false)
        } else {
            // The time is shown only for a positive release time. The pattern includes the year
            // when DateUtils.isFutureYear is true for the timestamp; otherwise it shows month, day
            // and time only.
            helper.setGone(R.id.tv_moment_comment_push_time, true)
            helper.setText(
                R.id.tv_moment_comment_push_time,
                DateUtils.formatDateZh(
                    comment.releaseTime,
                    if (DateUtils.isFutureYear(comment.releaseTime)) "yyyy-MM-dd HH:mm" else "MM-dd HH:mm"
                )
            )
        }
        // The reply list header is shown only when there is at least one reply, but its label is
        // set either way; for example, a replyCount of 3 gives 回复列表(3).
        if (comment.replyCount > 0) {
            helper.setGone(R.id.frame_moment_comment_comments_header, true)
        } else {
            helper.setGone(R.id.frame_moment_comment_comments_header, false)
        }
        val text = String.format("回复列表(%s)", comment.replyCount)
        helper.setText(R.id.tv_moment_comment_comments_header, text)
        //语音评论音频信息
        if (comment.voiceComment != null) { //评论内容为语音
            // Playback state is bound only for voice comments; the audio block itself was already
            // shown or hidden at the top.
            bindVoicePlayback(helper, comment)
        }
        // These child views are registered with the base adapter so its item-child click listener
        // receives their taps.
        helper.addOnClickListener(R.id.iv_moment_comment_avatar)
        helper.addOnClickListener(R.id.tv_moment_comment_user_name)
        helper.addOnClickListener(R.id.tv_moment_comment_user_info)
        helper.addOnClickListener(R.id.tv_moment_detail_comment_order)
        helper.addOnClickListener(R.id.ll_moment_post_audio_audio)
        helper.addOnClickListener(R.id.iv_moment_comment_authenticate)
    }

    /**
     * 绑定子回复
     */
    private fun bindCommentItem(helper: BaseViewHolder, comment: MomentDetailComment?) {
        // A null comment leaves the recycled row exactly as it was.
        if (comment != null) {
            val context = helper.itemView.context
            // Flash timeline: the set waits 1000 ms and fades the background in over 600 ms; the
            // fade-out then waits its own 800 ms and runs for 600 ms, so the highlight ends about
            // 3000 ms after binding.
            if (helper.adapterPosition == highlightPosition) {
                val imageView = helper.getView<ImageView>(R.id.iv_jump_comment_bg)
                val enterAlpha = ObjectAnimator.ofFloat(imageView, "alpha", 0f, 1f)
                enterAlpha.setDuration(600)
                val exitAlpha = ObjectAnimator.ofFloat(imageView, "alpha", 1f, 0f)
                exitAlpha.setDuration(600)
                exitAlpha.setStartDelay(800)
                val animatorSet = AnimatorSet()
                animatorSet.play(enterAlpha).before(exitAlpha)
                animatorSet.startDelay = 1000
                animatorSet.start()
                // Clearing the position makes the flash play only once.
                highlightPosition = -1
            } else {
                // Other rows force the background to transparent, because a recycled view may
                // still carry alpha from an earlier flash.
                helper.setAlpha(R.id.iv_jump_comment_bg, 0f)
            }
            val commentNickname =
                helper.getView<TextView>(R.id.tv_moment_comment_user_name)
            // Unlike bindMainComment, this binder reads comment.user without a null check, so
            // sub-replies must carry a user.
            commentNickname.text = comment.user.showName
            // The neutral colour is set first and replaced only for aliased authors, so a recycled
            // row never keeps a previous colour.
            helper.setTextColor(
                R.id.tv_moment_comment_user_name,
                ContextCompat.getColor(context, R.color.moment_nickname_color1)
            )
            if (comment.user.isAlias) {
                if (comment.user.isFemale) {
                    helper.setTextColor(
                        R.id.tv_moment_comment_user_name,
                        ContextCompat.getColor(
                            context,
                            R.color.moment_nickname_color_female
                        )
                    )
                } else {
                    helper.setTextColor(
                        R.id.tv_moment_comment_user_name,
                        ContextCompat.getColor(
                            context,
                            R.color.moment_nickname_color_man
                        )
                    )
                }
            }
            // The gender badge is chosen from isFemale alone, whether or not the author is
            // aliased.
            if (comment.user.isFemale) {
                helper.setImageResource(R.id.iv_moment_comment_user_gender, R.mipmap.ic_femalebox)
            } else {
                helper.setImageResource(R.id.iv_moment_comment_user_gender, R.mipmap.ic_malebox)
            }
            // Both reply buttons are hidden for every sub-reply.
            helper.setGone(R.id.ll_moment_comment_reply_comment, false)
            helper.setGone(R.id.ll_moment_comment_reply_comment_more, false)
            helper.setGone((R.id.iv_moment_comment_alias), comment.user.isAlias)
            MomentHelper.setCertIcon(
                comment.user.certMode, helper.getView(R.id.iv_moment_comment_authenticate)
            )
            //评论内容
            val tvMomentCommentContent = helper.getView<TextView>(R.id.tv_moment_comment_content)
            val itemRecorderLength = helper.getView<LinearLayout>(R.id.item_recorder_length)
            val tvItemRecorderTime = helper.getView<TextView>(R.id.tv_item_recorder_time)
            val ivPraiseImage = helper.getView<View>(R.id.tv_moment_comment_like)
            // The selected state drives the liked look; the label shows the count, or 赞 when the
            // count is zero or less.
            ivPraiseImage.isSelected = comment.praised
            helper.setText(
                R.id.tv_moment_comment_like,
                if (comment.praiseCount > 0) comment.praiseCount.toString() + "" else "赞"
            )
            helper.setText(
                R.id.tv_moment_comment_publish_time,
                DateUtils.formatDateZh(
                    comment.releaseTime,
                    if (DateUtils.isFutureYear(comment.releaseTime)) "yyyy-MM-dd HH:mm" else "MM-dd HH:mm"
                )
            )
            // loadAvatar picks the placeholder from whether the author has an alias.
            loadAvatar(
                helper.itemView.context,
                comment.user,
                helper.getView<View>(R.id.civ_moment_comment_avatar) as ImageView
            )
            // getCommentType() must not return null here, because the !! throws otherwise. Types
            // other than WORDS and VOICE bind no content.
            when (comment.getCommentType()!!) {
                EnumCommentType.WORDS -> {
                    // Text replies hide the voice bar and enable span taps.
                    tvMomentCommentContent.setMovementMethod(ClickSpanMovementMethod.obtain())
                    itemRecorderLength.visibility = View.GONE
                    tvMomentCommentContent.visibility = View.VISIBLE
                    var atMap: HashMap<String, String>? = null
                    if (comment.atMap != null) {
                        atMap = HashMap()
                        atMap.putAll(comment.atMap)
                    }

                    // With an at-map, buildCommentText produces the header plus mention-aware
                    // segments. Without one, the whole comment after the reply header becomes a
                    // single span that reports a tap through onClickText.
                    if (atMap != null) {
                        tvMomentCommentContent.text = buildCommentText(context, atMap, comment)
                    } else {
                        val spannableStringBuilder = buildReplyHeader(context, comment)
                        val start = spannableStringBuilder.length
                        spannableStringBuilder.append(comment.comment)
                        val commentText = comment.comment
                        // The span range comes from the comment length. For example, with an
                        // aliased Lee the header " 回复 Lee1：" is 9 characters long, so a comment
                        // "ok" gets the span 9..11.
                        val end = start + commentText.length
                        spannableStringBuilder.setSpan(
                            object : ClickableSpan() {
                                override fun onClick(view: View) {
                                    clickTextListener.onClickText(comment)
                                }

                                override fun updateDrawState(ds: TextPaint) {
                                    super.updateDrawState(ds)
                                    // Tapped text keeps a fixed dark colour with no underline
                                    // instead of the default link style.
                                    ds.color = Color.parseColor("#474766")
                                    ds.isUnderlineText = false
                                }
                            },
                            start, end,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        tvMomentCommentContent.text = spannableStringBuilder
                    }
                }
                // Voice replies hide the text view and show the duration followed by a quote mark;
                // for example, a time of 12 shows as 12".
                EnumCommentType.VOICE -> {
                    tvMomentCommentContent.visibility = View.GONE
                    val time = String.format("%s\"", comment.voiceComment.time)
                    tvItemRecorderTime.text = time
                    itemRecorderLength.visibility = View.VISIBLE
                    // The reply title is hidden first and shown again only for a subReply that has
                    // a replied user.
                    helper.setGone(R.id.tv_moment_comment_recorder_subReplyTitle, false)
                    val subReplyTitle = helper.getView<TextView>(R.id.tv_moment_comment_recorder_subReplyTitle)
                    subReplyTitle.setMovementMethod(ClickSpanMovementMethod.obtain())
                    if (comment.replyType == "subReply" && comment.repliedUser != null) {
                        helper.setGone(R.id.tv_moment_comment_recorder_subReplyTitle, true)
                        val spannableStringBuilder = SpannableStringBuilder()
                        val userName = comment.repliedUser.showName
                        // For an aliased Lee: "回复 " takes 0..3, the name 3..6, the placeholder "1"
                        // sits at 6 and "：" at 7. The name gets the alias click span and bold
                        // style, and the placeholder is drawn as the fake-id icon. This path uses
                        // showName, while buildReplyHeader prefers the alias.
                        spannableStringBuilder.append("回复 ")
                        val start = spannableStringBuilder.length
                        spannableStringBuilder.append(userName)
                        // -1 means there is no icon slot. The slot index is recorded for any
                        // aliased user, but the placeholder character is appended only when
                        // hasAlias() is true, and the icon span below checks both.
                        var imageStartIndex = -1
                        if (comment.repliedUser.isAlias) {
                            imageStartIndex = spannableStringBuilder.length
                            if (comment.repliedUser.hasAlias()) {
                                spannableStringBuilder.append("1")
                            }
                        }
                        spannableStringBuilder.append("：")
                        val end = start + userName.length
                        val span = MentionUtils.createAliasSpan(
                            context,
                            comment.repliedUser,
                            alias,
                            comment.momentId
                        )
                        Log.d("devtag", "end:$end")
                        spannableStringBuilder.setSpan(
                            span, start, end,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        spannableStringBuilder.setSpan(
                            StyleSpan(Typeface.BOLD), start, end,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        // The image span covers exactly the one placeholder character, and a
                        // second ClickableSpan on the same character opens the replied user's
                        // profile; its cast requires the view's context to be an Activity.
                        if (comment.repliedUser.hasAlias() && comment.repliedUser.isAlias && imageStartIndex >= 0) {
                            spannableStringBuilder.setSpan(
                                VerticalCenterImageSpan(
                                    context,
                                    R.drawable.ic_fakeid
                                ),
                                imageStartIndex,
                                imageStartIndex + 1,
                                Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                            )
                            val clickableSpan = object : ClickableSpan() {
                                override fun onClick(widget: View) {
                                    MomentNavigator.openUserProfile(context as Activity, comment.repliedUser, UserModule.sharedController().user)
                                }

                                override fun updateDrawState(ds: TextPaint) {
                                    super.updateDrawState(ds)
                                    ds.color = Color.parseColor("#474766")
                                    ds.isUnderlineText = false
                                }
                            }

                            //设置可点击部分的ClickableSpan
                            spannableStringBuilder.setSpan(
                                clickableSpan,
                                imageStartIndex,
                                imageStartIndex + 1,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                        }
                        //  显示子回复
                        helper.setText(R.id.tv_moment_comment_recorder_subReplyTitle, spannableStringBuilder)
                    }
                    // A recycled view may still hold a running animation, so it is stopped and the
                    // static icon restored before playback is checked.
                    val ivRecorderAnim = helper.getView<ImageView>(R.id.iv_recorder_anim)
                    if (ivRecorderAnim.drawable is AnimationDrawable) {
                        (ivRecorderAnim.drawable as AnimationDrawable).stop()
                    }
                    ivRecorderAnim.setImageResource(R.drawable.ic_contentvoice1)
                    helper.setGone(R.id.pro_recorder_anim, false)
                    // The playing animation is shown only when audio is playing and the player's
                    // cached source is this comment's id. Its start is posted so that it runs
                    // after this bind returns.
                    if (AppApplicationLike.isAudioPlaying() && AppApplicationLike.playAudioUtil.isCacheSource(comment.id)) {
                        val animationDrawable = helper.itemView.context.resources
                            .getDrawable(R.drawable.play_ainm) as AnimationDrawable
                        ivRecorderAnim.setImageDrawable(animationDrawable)
                        Handler().post { animationDrawable.start() }
                    }
                    // The loading spinner appears only while the player is loading this comment's
                    // audio.
                    if (AppApplicationLike.playAudioUtil != null && AppApplicationLike.playAudioUtil
                            .isLoading() && AppApplicationLike.playAudioUtil.isCacheSource(comment.id)
                    ) {
                        helper.setGone(R.id.pro_recorder_anim, true)
                    }
                }
                else -> {
                }
            }
            // Set after the content is built; it reports long presses on the text along with the
            // press coordinates.
            tvMomentCommentContent.setOnTouchListener(CommentTouchListener(clickTextListener, comment))

            // Child views registered for the base adapter's item-child click callbacks.
            helper.addOnClickListener(R.id.civ_moment_comment_avatar)
            helper.addOnClickListener(R.id.tv_moment_comment_user_name)
            helper.addOnClickListener(R.id.cl_recorder_length)
            helper.addOnClickListener(R.id.ll_moment_comment_reply_comment)
            helper.addOnClickListener(R.id.ll_moment_comment_reply_comment_more)
            helper.addOnClickListener(R.id.tv_moment_comment_like)
            helper.addOnClickListener(R.id.iv_moment_comment_alias)
            helper.addOnClickListener(R.id.iv_moment_comment_authenticate)
        }
    }

    /**
     * 绑定语音播放
     */
    private fun bindVoicePlayback(helper: BaseViewHolder, comment: MomentDetailComment) { //  绑定语音消息
        // voiceComment is non-null here because bindMainComment calls this only when it is set.
        val voiceInfo = comment.voiceComment
        // Resets the player visuals to the idle background, with tips and progress hidden, before
        // the current state is worked out.
        helper.setBackgroundRes(
            R.id.tv_moment_post_audio_audio,
            R.drawable.shape_bg_moment_post_audio_normal
        )
        helper.setGone(R.id.tv_moment_detail_audio_item_tips, false)
        helper.setGone(R.id.progress_moment_post_audio_audio, false)
        val imageView = helper.getView<ImageView>(R.id.iv_moment_post_audio_audio_play)
        imageView.setImageResource(R.drawable.ic_contentvoice1)
        val context = helper.itemView.context
        val animationDrawable =
            context.resources.getDrawable(R.drawable.play_ainm) as AnimationDrawable
        // The main comment's audio counts as playing when the player's file-path source matches
        // this comment's id and no cache key is set; sub-replies instead match through
        // isCacheSource.
        if (AppApplicationLike.isAudioPlaying() && AppApplicationLike.playAudioUtil.isFilePathSource(comment.id) && !AppApplicationLike.playAudioUtil.hasCacheKey()) {
            imageView.setImageDrawable(animationDrawable)
            Handler().post { animationDrawable.start() }
        }
        // The progress view is shown only while that same file-path source is loading.
        if (AppApplicationLike.playAudioUtil != null && AppApplicationLike.playAudioUtil.isFilePathSource(
                comment.id
            ) && !AppApplicationLike.playAudioUtil.hasCacheKey() && AppApplicationLike.playAudioUtil.isLoading()
        ) {
            helper.setGone(R.id.progress_moment_post_audio_audio, true)
        }
        // The duration label reads, for example, 8" for a time of 8.
        val time = String.format("%s\"", voiceInfo.time)
        helper.setText(R.id.tv_moment_post_audio_message_length, time)
    }

    /**
     * Makes the avatar visible and loads the icon. It uses a gendered hidden-avatar placeholder
     * when the user has a non-null alias and the generic avatar otherwise.
     */
    private fun loadAvatar(context: Context, user: UserBrief, view: ImageView) {
        view.visibility = View.VISIBLE
        if (user.alias != null) {
            if (user.isFemale) {
                GlideImageLoader.loadImageWithDefault(
                    context,
                    user.icon,
                    R.mipmap.img_hiddenavatarfemale,
                    view
                )
            } else {
                GlideImageLoader.loadImageWithDefault(
                    context,
                    user.icon,
                    R.mipmap.img_hiddenavatarmale,
                    view
                )
            }
        } else {
            GlideImageLoader.loadImageWithDefault(context, user.icon, R.drawable.avatar, view)
        }
    }

    /**
     * Returns an empty builder unless the comment is a subReply with a replied user. Otherwise the
     * builder holds " 回复 ", the replied user's name, an optional fake-id icon slot and "：", ready
     * for the comment text to be appended.
     */
    private fun buildReplyHeader(context: Context, comment: MomentDetailComment): SpannableStringBuilder {
        val spannableStringBuilder = SpannableStringBuilder()
        if (comment.replyType != null && comment.replyType == "subReply" && comment.repliedUser != null) {
            // The alias is shown when present, otherwise showName; the span range is measured from
            // the length of the chosen text.
            val userNameLen = if (comment.repliedUser.alias == null) {
                comment.repliedUser.showName
            } else {
                comment.repliedUser.alias
            }
            spannableStringBuilder.append(" 回复 ")
            val start = spannableStringBuilder.length
            spannableStringBuilder.append(userNameLen)
            var imageStartIndex = -1
            // For an aliased Lee: the name sits at 4..7, the placeholder "1" at 7 is drawn as the
            // icon, and "：" is at 8, so the header is 9 characters long.
            if (comment.repliedUser.isAlias) {
                imageStartIndex = spannableStringBuilder.length
                if (comment.repliedUser.hasAlias()) {
                    spannableStringBuilder.append("1")
                }
            }
            spannableStringBuilder.append("：")
            val end = start + userNameLen.length
            // Only the name range gets the alias click span and bold style; the icon slot and
            // colon lie outside it.
            val span: ClickableSpan = MentionUtils.createAliasSpan(
                context,
                comment.repliedUser,
                alias,
                comment.momentId
            )
            spannableStringBuilder.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannableStringBuilder.setSpan(
                StyleSpan(Typeface.BOLD), start, end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // The icon and its profile-opening ClickableSpan are added only when the placeholder
            // was actually appended, so the range never runs past the slot.
            if (comment.repliedUser.hasAlias() && comment.repliedUser.isAlias && imageStartIndex >= 0) {
                spannableStringBuilder.setSpan(
                    VerticalCenterImageSpan(
                        context,
                        R.drawable.ic_fakeid
                    ),
                    imageStartIndex,
                    imageStartIndex + 1,
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                )
                val clickableSpan = object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        MomentNavigator.openUserProfile(context as Activity, comment.repliedUser, UserModule.sharedController().user)
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        ds.color = Color.parseColor("#474766")
                        ds.isUnderlineText = false
                    }
                }

                //设置可点击部分的ClickableSpan
                spannableStringBuilder.setSpan(
                    clickableSpan,
                    imageStartIndex,
                    imageStartIndex + 1,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }
        return spannableStringBuilder
    }

    /**
     * 构建评论文本
     */
    private fun buildCommentText(context: Context, atMap: HashMap<String, String>, comment: MomentDetailComment): SpannableStringBuilder {
        // Starts from the reply header so the mention offsets follow it; each segment's start is
        // the builder length before appending.
        val spannableStringBuilder = buildReplyHeader(context, comment)
        val segments = MentionUtils.splitByKeywords(comment.comment, atMap)
        for (segment in segments) {
            var segment = segment
            val userId = MentionUtils.extractUserId(segment)
            var flag: Boolean
            // The mention rule is the same as in bindMainComment, except that non-mention segments
            // here also get a ClickableSpan that reports the whole comment through onClickText, so
            // any word of a sub-reply can be tapped.
            flag = if (atMap.containsKey(segment.trim { it <= ' ' })) {
                segment = MentionUtils.formatMentionText(segment, atMap)
                true
            } else {
                false
            }
            val start = spannableStringBuilder.length
            spannableStringBuilder.append(segment).append(" ")
            // end excludes the separating space, so a tap on a space between segments hits no
            // span.
            val end = start + segment.length
            if (segment.contains("@") && flag) {
                spannableStringBuilder.setSpan(
                    MentionUtils.createUserSpan(
                        context,
                        userId,
                        userId == myUserInfo.id
                    ),
                    start, end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            } else {
                spannableStringBuilder.setSpan(
                    object : ClickableSpan() {
                        override fun onClick(view: View) {
                            clickTextListener.onClickText(comment)
                        }

                        override fun updateDrawState(ds: TextPaint) {
                            super.updateDrawState(ds)
                            ds.color = Color.parseColor("#474766")
                            ds.isUnderlineText = false
                        }
                    },
                    start, end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }
        return spannableStringBuilder
    }

    /**
     * Detects a long press on comment text by timing from ACTION_DOWN. Each instance belongs to
     * one bound comment and keeps its own press position and timer.
     */
    class CommentTouchListener(
        private val clickTextListener: CommentClickListener,
        private val item: MomentDetailComment
    ) : View.OnTouchListener {
        /**
         * Raw screen coordinates of the last press, passed on to onLongClickText.
         */
        private var downX = 0
        private var downY = 0
        /**
         * The running timer; it is disposed when the long press fires or when the touch ends or is
         * cancelled.
         */
        private var disposable: Disposable? = null
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            when (event.action) {
                // The interval ticks every millisecond from 0 and delivers on the main thread. The
                // first tick above 500 is tick 501, so the long press fires about 501 ms after the
                // press, and disposing right after it stops further calls.
                MotionEvent.ACTION_DOWN -> {
                    downX = event.rawX.toInt()
                    downY = event.rawY.toInt()
                    // 按住超过500ms视为长按
                    Observable.interval(0, 1, TimeUnit.MILLISECONDS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe { d -> disposable = d }
                        .subscribe { aLong ->
                            if (aLong > 500) {
                                clickTextListener.onLongClickText(v, item, downX, downY)
                                disposable?.dispose()
                            }
                        }
                }
                // Lifting or cancelling before that point disposes the timer, so no long press is
                // reported.
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (disposable != null) {
                    disposable!!.dispose()
                }
                else -> {
                }
            }
            // Returning false leaves the event unconsumed, so the TextView's movement method still
            // handles taps on its spans.
            return false
        }
    }

    /**
     * Receives text taps from ClickableSpans and long presses from CommentTouchListener. The
     * signatures allow a null comment, but this adapter always passes one.
     */
    interface CommentClickListener {
        fun onClickText(comment: MomentDetailComment?)
        /**
         * downX and downY are raw screen coordinates taken at ACTION_DOWN.
         */
        fun onLongClickText(view: View?, comment: MomentDetailComment?, downX: Int, downY: Int)
    }

    /**
     * Supplies the layout used by the base adapter's load-more end view.
     */
    inner class LoadEndItem : LoadMoreEndView() {
        override fun getLayoutId(): Int {
            return R.layout.view_moment_list_load_end
        }
    }
}
