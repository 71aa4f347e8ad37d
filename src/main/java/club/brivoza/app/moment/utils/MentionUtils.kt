/*
 * Builds clickable spans over moment text: topic tags between hash marks, at-mentions of users,
 * and web links, each opening a topic page, a profile or a URL when tapped. Every apply method
 * follows one pattern: if the given builder is empty it is filled with text, then its current
 * string is searched and spans are set in place on that same builder, which is returned so calls
 * can be chained. formatAtText and formatTopicText produce the strings that the span passes later
 * search for. applyAtMapSpans also rewrites mention tokens into display names through
 * formatMentionText before spanning them.
 */
package club.brivoza.app.moment.utils

import android.app.Activity
import club.brivoza.app.moment.MomentNavigator
import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.ClickableSpan
import android.view.View
import club.brivoza.app.moment.MomentComponent
import club.brivoza.app.moment.model.entity.SAliasVO
import club.brivoza.app.moment.model.entity.SMomentTabVO
import club.brivoza.app.moment.model.entity.UserBrief
import club.brivoza.app.moment.ui.activity.TopicMomentActivity
import club.brivoza.app.moment.ui.activity.post.MomentPostBaseActivity
import club.brivoza.app.user.UserModule
import club.brivoza.app.usercenter.model.entity.EnterPathEnum
import com.ch.base.utils.ToastUtils
import com.ch.base.utils.UrlUtils
import com.ch.webview.WebHelper
import com.growingio.android.sdk.autoburry.VdsAgent
import com.growingio.android.sdk.instrumentation.Instrumented
import java.util.regex.Matcher
import java.util.regex.Pattern

object MentionUtils {

    /**
     * Split string by keywords
     */
    fun splitByKeywords(
        content: String,
        keywordsMap: HashMap<String, String>?
    ): ArrayList<String> {
        // A null map becomes empty, so every word is then returned unsplit.
        var map: HashMap<String, String> = keywordsMap ?: HashMap()

        // Splits on single spaces; dropLastWhile removes only trailing empty pieces, so empty
        // pieces from doubled inner spaces stay in the result.
        val aryString: Array<String> = content.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val allString: ArrayList<String> = ArrayList<String>()
        for (string in aryString) {
            var isAppend = false
            for (entry in map) {
                val keyword: String = entry.key
                // Only index > 0 splits, so a word that starts with the keyword stays whole. For
                // example, "hi@12" with key "@12" yields "hi" and "@12". Only the first matching
                // key in map iteration order is used, and each word is split at most once.
                val index: Int = string.indexOf(keyword, 0)
                if (index > 0) {
                    allString.add(string.substring(0, index))
                    allString.add(string.substring(index, string.length))
                    isAppend = true
                    break
                }
            }
            if (!isAppend) {
                allString.add(string)
            }
        }
        return allString
    }

    /**
     * 提取用户id，没有则返回空
     */
    fun extractUserId(s: String): String {
        // Returns the trimmed text without "@" only when what remains is an optional minus sign
        // followed by digits, so " @123 " gives "123" while "@ab" gives "". The pattern is
        // anchored at both ends, so the loop returns on its first find or not at all.
        if (s.contains("@")) {
            var atandnumber = s.trim()
            val pattern = Pattern.compile("^-?[0-9]\\d*$")
            val m = pattern.matcher(atandnumber.replace("@", ""))
            while (m.find()) {
                return atandnumber.replace("@", "")
            }
        }
        return ""
    }

    /**
     * 将 @用户id 转为显示文本，优先使用备注
     */
    fun formatMentionText(userIdText: String, keywordsMap: HashMap<String, String>?): String {
        var map: HashMap<String, String> = keywordsMap ?: HashMap()
        // The memo lookup key is the token trimmed with "@" removed, so "@123" looks up "123".
        val memo = UserModule.sharedController()
            .getMemo(userIdText.trim().replace("@", ""))

        // With no memo, text containing "^" is returned without its carets; otherwise the name
        // comes from the map, keyed by the trimmed token.
        if (TextUtils.isEmpty(memo)) {
            if (userIdText.trim().contains("^")) {
                return userIdText.trim().replace("^", "")
            }
            return "@" + map[userIdText.trim()]
        }
        return "@$memo"
    }

    fun createUserSpan(context: Context, userId: String, isMyUser: Boolean): ClickableSpan {
        return UserMentionSpan(
            userId,
            isMyUser,
            context
        )
    }

    private fun createTopicSpan(
        activity: Activity,
        isDetail: Boolean,
        topicVO: SMomentTabVO
    ): ClickableSpan {
        return TopicSpan(
            activity,
            topicVO
        )
    }

    /**
     * alias span
     */
    fun createAliasSpan(
        context: Context,
        fromUser: UserBrief,
        account: SAliasVO?,
        momentId: String
    ): ClickableSpan {
        return AliasMentionSpan(
            context,
            fromUser,
            account,
            momentId
        )
    }

    fun applyTopicSpans(
        activity: Activity,
        style: SpannableStringBuilder,
        text: String,
        topisList: ArrayList<SMomentTabVO>
    ): SpannableStringBuilder {
        var spannableString = style
        // The text argument is used only when the builder is empty; a non-empty builder is
        // searched as it stands.
        if (spannableString.isEmpty()) {
            spannableString.append(text)
        }

        // 主题
        val patternTopic = Pattern.compile("#(?!\\s*#)[^#^\\n^\\r^@]{1,}#")
        val mTopic: Matcher = patternTopic.matcher(spannableString)

        // Each match is compared, without hashes and trimmed, to every topic name. Every topic
        // with an equal name sets its own span over the same range.
        while (mTopic.find()) {
            for (vo in topisList) {
                if (!TextUtils.isEmpty(vo.name)) {
                    var group = mTopic.group(0)
                    group = group.replace("#", "")
                    if (group.trim() == vo.name) {
                        spannableString.setSpan(
                            createTopicSpan(activity, false, vo), mTopic.start(),
                            mTopic.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                }
            }
        }
        return spannableString
    }

    fun applyAtSpans(
        context: Context,
        style: SpannableStringBuilder,
        myUserid: String,
        text: String,
        atList: ArrayList<UserBrief>
    ):SpannableStringBuilder {
        var spannableString = style
        if (spannableString.isEmpty()) {
            spannableString.append(text)
        }

        // Users with an empty id are skipped and get no span.
        for (userBrief in atList) {
            if (!TextUtils.isEmpty(userBrief.id)) {
                var leftIndex = 0
                //用while循环，防止@内容一样的情况
                while (true) {
                    // The search string is formatAtText trimmed, so "@Ann(7) " is searched as
                    // "@Ann(7)".
                    val mentionText = formatAtText(userBrief).trim()
                    //越界跳出
                    if (leftIndex + mentionText.length > spannableString.toString().length) {
                        break
                    }
                    val selectionIndex: Int = spannableString.toString().indexOf(
                        mentionText,
                        leftIndex
                    )
                    if (selectionIndex < 0) {
                        break
                    }
                    spannableString.setSpan(
                        createUserSpan(
                            context,
                            userBrief.id,
                            userBrief.id == myUserid
                        ), selectionIndex,
                        selectionIndex + mentionText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    // Moving past each match lets repeated mentions all get spans. For "@Ann(7) hi
                    // @Ann(7)", spans cover 0..7, then the search resumes at 7 and finds 11..18.
                    leftIndex = selectionIndex + mentionText.length
                }
            }
        }
        return spannableString
    }

    fun applyAtMapSpans(
        context: Context,
        style: SpannableStringBuilder,
        myUserid: String,
        text: String,
        atMap: HashMap<String, String>
    ): SpannableStringBuilder {
        var spannableString = style
        if (spannableString.isEmpty()) {
            spannableString.append(text)
        }

        // Keys are the mention tokens searched in the text, such as "@123"; values serve as
        // fallback display names in formatMentionText.
        atMap.forEach { (currentUid, _) ->
            if (!TextUtils.isEmpty(currentUid)) {
                var leftIndex = 0
                //用while循环，防止@内容一样的情况
                while (true) {
                    //越界跳出
                    if (leftIndex + currentUid.length > spannableString.toString().length) {
                        break
                    }
                    val selectionIndex: Int = spannableString.toString().indexOf(
                        currentUid,
                        leftIndex
                    )
                    if (selectionIndex < 0) {
                        break
                    }

                    val replaceName = formatMentionText(currentUid, atMap)
                    // The token is replaced by the display name, which changes the text length, so
                    // the span end and the next start both use replaceName.length. For example,
                    // "@123 hi" with "@123" mapped to "Ann" and no memo becomes "@Ann hi", gets a
                    // span over 0..4, and the search resumes at 4.
                    spannableString.replace(selectionIndex, selectionIndex + currentUid.length, replaceName)
                    // The user id for the span and the self check is the key with "@" removed.
                    val uid = currentUid.replace("@", "")
                    spannableString.setSpan(
                        createUserSpan(
                            context,
                            uid,
                            uid == myUserid
                        ), selectionIndex,
                        selectionIndex + replaceName.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    leftIndex = selectionIndex + replaceName.length
                }
            }
        }
        return spannableString
    }

    fun applyLinkSpans(
        context: Context,
        style: SpannableStringBuilder,
        text: String
    ): SpannableStringBuilder {
        var spannableString = style
        if (spannableString.isEmpty()) {
            spannableString.append(text)
        }
        val springLinks: ArrayList<UrlUtils.LinkInfo> = java.util.ArrayList<UrlUtils.LinkInfo>()
        // Links are extracted from the builder's current string, so their start and end offsets
        // line up with the builder's text.
        UrlUtils.extractLinks(
            springLinks,
            spannableString.toString()
        )
        for (linkInfo in springLinks) {
            spannableString.setSpan(
                LinkSpan(context, linkInfo),
                linkInfo.start,
                linkInfo.end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        return spannableString
    }

    fun formatAtText(userBrief: UserBrief): String {
        // The trailing space separates the mention from following text; applyAtSpans trims it
        // before searching.
        return String.format("@%s(%s) ", userBrief.getShowName(), userBrief.id)
    }

    fun formatTopicText(topicVO: SMomentTabVO): String {
        // Wraps the topic name in hashes with a trailing space, producing the "#name#" form that
        // applyTopicSpans matches.
        return String.format("#%s# ", topicVO.name)
    }

    /**
     * Opens the mentioned user's detail page on tap and draws mention text in blue without an
     * underline.
     */
    class UserMentionSpan(
        private val userId: String,
        private val isSelf: Boolean,
        private val context: Context
    ) : ClickableSpan() {
        @Instrumented
        override fun onClick(widget: View) {
            VdsAgent.onClick(this, widget)
            // An empty id opens no profile; one of two toasts is shown instead, chosen by isSelf.
            if (TextUtils.isEmpty(userId)) {
                if (isSelf) {
                    ToastUtils.showShort("这是你的马甲")
                } else {
                    ToastUtils.showShort("这是一个匿名马甲")
                }
                return
            }
            UserModule.sharedFlow().openUserDetail(
                context,
                userId,
                EnterPathEnum.moment
            )
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = Color.parseColor("#FF2E84E6")
            ds.isUnderlineText = false
        }

    }

    /**
     * Opens the topic page for vo on tap, except when it is already shown inside a topic page or a
     * post composer.
     */
    class TopicSpan(
        private val activity: Activity,
        private val vo: SMomentTabVO
    ) : ClickableSpan() {
        @Instrumented
        override fun onClick(widget: View) {
            VdsAgent.onClick(this, widget)
            // Tapping a topic inside a topic page or a post composer opens nothing.
            if (activity is TopicMomentActivity) {
                return
            }
            if (activity is MomentPostBaseActivity) {
                return
            }
            TopicMomentActivity.start(activity, vo)
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = Color.parseColor("#FF2E84E6")
            ds.isUnderlineText = false
        }
    }

    /**
     * On tap, opens fromUser's profile together with the current user; it is drawn in a purple
     * distinct from the other spans.
     */
    class AliasMentionSpan(
        private val context: Context,
        private val fromUser: UserBrief,
        private val vo: SAliasVO?,
        private val momentId: String
    ) : ClickableSpan() {
        @Instrumented
        override fun onClick(widget: View) {
            VdsAgent.onClick(this, widget)
            // The context is cast to Activity, so this span needs an Activity context; any other
            // context throws ClassCastException on tap.
            MomentNavigator.openUserProfile(context as Activity, fromUser, UserModule.sharedController().user)
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = Color.parseColor("#6962B7")
            ds.isUnderlineText = false
        }
    }

    /**
     * Opens the link's absolute URL in the web helper on tap, drawn in the same blue as mentions
     * without an underline.
     */
    class LinkSpan(private val context: Context, private val info: UrlUtils.LinkInfo) :
        ClickableSpan() {
        @Instrumented
        override fun onClick(widget: View) {
            VdsAgent.onClick(this, widget)
            WebHelper.openUrl(context, info.absoluteUrl)
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = Color.parseColor("#FF2E84E6")
            ds.isUnderlineText = false
        }
    }

}
