/*
 * Renders the wish search results: each row shows the poster's avatar, certification, gender, age,
 * wish text with the keyword highlighted, first doodle, hands-up or chat button and fire
 * countdown. At construction it asks UserModule for the current user. Rows bound before that
 * callback returns skip the owner-only controls and the distance line. The countdown depends on an
 * external CountDownManager that starts tasks per holder on bind and hides them on recycle.
 * onSelect removes a wish by id and fires onEmpty once the list drains.
 */
package club.brivoza.app.arrangement.ui.anonymous

import android.graphics.Color
import com.ch.base.utils.glide.GlideImageLoader
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import club.brivoza.app.R
import club.brivoza.app.arrangement.adapter.CountDownManager
import club.brivoza.app.arrangement.adapter.CountDownItem
import club.brivoza.app.arrangement.model.entity.SWishItemVO
import club.brivoza.app.arrangement.ui.view.FireLayout
import club.brivoza.app.common.ui.adapter.BaseItemAdapter
import club.brivoza.app.moment.utils.MomentHelper
import club.brivoza.app.user.UserModule
import club.brivoza.app.user.model.entity.BaseUserVO

import com.chad.library.adapter.base.BaseViewHolder
import com.ch.base.net.ApiCallback
import com.ch.base.utils.AppUtils
import com.ch.base.utils.glide.GlideUtils

class WishSearchListAdapter :
    BaseItemAdapter<SWishItemVO, BaseViewHolder>(R.layout.adapter_wish_search_list),
    StringCallback {

    /**
     * This stays null until the async loadCurrentUser callback arrives or setCurrentUser is
     * called.
     */
    private var currentUser: BaseUserVO? = null
    private var countDownListener: CountDownManager? = null
    private var onEmpty: (() -> Unit)? = null

    private var keyword: String = ""

    private var showNewWish: Boolean = true

    /**
     * Gathers the userId of every row bound so far. Duplicates collapse, and nothing here removes
     * entries.
     */
    private var userIds = HashSet<String>()

    /**
     * This runs before the size init below, because init blocks and property initializers execute
     * in declaration order.
     */
    init {
        //获取用户的信息
        UserModule.sharedController()
            .loadCurrentUser(object : ApiCallback<BaseUserVO?>() {

                override fun onSuccess(user: BaseUserVO?) {
                    super.onSuccess(user)
                    setCurrentUser(user)
                }
            })
    }

    private var avatarSize = 0

    private var doodleSize = 0

    /**
     * Both sizes are converted once from 40dp to pixels and passed to the image loader as the
     * target size.
     */
    init {
        avatarSize = AppUtils.dipToPx(40f)
        doodleSize = AppUtils.dipToPx(40f)
    }

    override fun convert(helper: BaseViewHolder, item: SWishItemVO) {

        helper.itemView.visibility = View.VISIBLE
        val context = helper.itemView.context

        item.userId?.let {
            userIds.add(it)
        }

        // The owner check only runs once currentUser is known. Non-owners see the checkbox and the
        // more button with the item layout hidden; the owner sees the item layout with the more
        // button hidden.
        currentUser?.let {
            if (it.id != item.userId) {
                helper.setGone(R.id.cb_wish_list_more_select, true)
                helper.setGone(R.id.iv_wish_list_more, true)
                helper.setGone(R.id.lay_wish_item, false)
            } else {
                helper.setGone(R.id.iv_wish_list_more, false)
                helper.setGone(R.id.lay_wish_item, true)
            }

            // With an active time, the line reads "distance · activeTime"; without one, it shows
            // the distance alone.
            if (TextUtils.isEmpty(item.activeTime)) {
                helper.setText(R.id.tv_wish_list_location_time, item.distance)
            } else {
                helper.setText(
                    R.id.tv_wish_list_location_time,
                    item.distance + " · " + item.activeTime
                )
            }
        }

        val certMode = item.certMode
        MomentHelper.setCertIcon(
            certMode,
            helper.getView<View>(R.id.iv_wish_list_cert) as ImageView
        )

        // Any value other than "female", including null, falls to the male styling.
        if (item.gender.equals("female")) {
            helper.setImageResource(R.id.iv_gender, R.drawable.ic_gender_female_8px)
            helper.setBackgroundRes(R.id.lay_wish_gender, R.drawable.shape_bg_ff97ab_round_size_15dp)
        } else {
            helper.setImageResource(R.id.iv_gender, R.drawable.ic_gender_male_8px)
            helper.setBackgroundRes(R.id.lay_wish_gender, R.drawable.shape_bg_80bdff_round_size_15dp)
        }

        // While showNewWish is true, the badge depends only on newWish. Otherwise it also needs
        // the fire time to have run out.
        if (item.newWish == true && (item.wishFireRestTime <= 0 || showNewWish)) {
            helper.setGone(R.id.iv_new, true)
        } else {
            helper.setGone(R.id.iv_new, false)
        }

        helper.setText(R.id.tv_wish_list_age, item.age)

        GlideImageLoader.loadImage(
            context,
            item.icon,
            R.drawable.img_myavatar,
            helper.getView<View>(R.id.iv_head) as ImageView,
            avatarSize
        )


        // Only the first, case-sensitive match is colored. For example, wish "我想看海" with keyword
        // "看海" gives start 2 and end 4. A null wish gives index -1 and an empty builder, so
        // nothing is colored.
        if (!TextUtils.isEmpty(keyword)) {
            val startIndex = item.wish?.indexOf(keyword) ?: -1
            val spannableStringBuilder = SpannableStringBuilder(item.wish ?: "")
            if (startIndex >= 0 && !TextUtils.isEmpty(keyword)) {
                val endIndex = keyword.length + startIndex
                spannableStringBuilder.setSpan(
                    ForegroundColorSpan(Color.parseColor("#FFFC6656")),
                    startIndex,
                    endIndex,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            helper.setText(R.id.tv_wish_list_wish, spannableStringBuilder)
        } else {
            helper.setText(R.id.tv_wish_list_wish, item.wish)
        }

        // Only the first doodle is shown. Zero is passed as the placeholder resource.
        if (item.wishDoodles == null || item.wishDoodles!!.size <= 0) {
            helper.setGone(R.id.fl_view, false)
        } else {
            helper.setGone(R.id.fl_view, true)
            val wishDoodle = item.wishDoodles!![0]
            GlideImageLoader.loadImage(
                context,
                wishDoodle.url,
                0,
                helper.getView<View>(R.id.riv_wish_list_doodles) as ImageView,
                doodleSize
            )
            // The stroke overlay is shown for video doodles only.
            if (wishDoodle.isVideo) {
                helper.setGone(R.id.iv_wish_fly_stroke, true)
            } else {
                helper.setGone(R.id.iv_wish_fly_stroke, false)
            }
        }

        // When hands-up applies, followed wishes read "已举手 (n)". Otherwise the label is "举手", with
        // the count appended unless followNum is the string "0".
        if (item.canShowHandsUpTips()) {
            if (item.follow) {
                helper.setText(R.id.tv_wish_list_hand, "已举手 (" + item.followNum + ")")
                helper.setImageResource(R.id.iv_wish_list_hand, R.drawable.ic_alreadyhandsup)
                helper.setTextColor(
                    R.id.tv_wish_list_hand,
                    ContextCompat.getColor(context, R.color.color_5856D6)
                )
            } else {
                if (item.followNum == "0") {
                    helper.setText(R.id.tv_wish_list_hand, "举手")
                } else {
                    helper.setText(R.id.tv_wish_list_hand, "举手 (" + item.followNum + ")")
                }

                helper.setImageResource(R.id.iv_wish_list_hand, R.drawable.ic_handsup)
                helper.setTextColor(
                    R.id.tv_wish_list_hand,
                    ContextCompat.getColor(context, R.color.color_A0A0B2)
                )
            }
        } else {
            // When hands-up does not apply, the same button becomes a chat action.
            helper.setText(R.id.tv_wish_list_hand, "聊天")
            helper.setImageResource(R.id.iv_wish_list_hand, R.drawable.ic_immediatechat_14pt)
            helper.setTextColor(
                R.id.tv_wish_list_hand,
                ContextCompat.getColor(context, R.color.color_00A37F)
            )
        }

        // These child clicks are delivered through the adapter's item child click and long click
        // listeners, not handled here.
        helper.addOnClickListener(R.id.ll_wish_list_hand)
        helper.addOnClickListener(R.id.tv_wish_list_report)
        helper.addOnClickListener(R.id.riv_wish_list_doodles)
        helper.addOnClickListener(R.id.iv_wish_fly_stroke)
        helper.addOnLongClickListener(R.id.riv_wish_list_doodles)
        helper.addOnLongClickListener(R.id.iv_wish_fly_stroke)
        // A recycled view may still carry the animation and clip state of a previous row, so both
        // are reset on every bind.
        val animView = helper.getView<View>(R.id.anim_view)
        val layoutFire = helper.getView<FireLayout>(R.id.fireLayout)
        val conutDownView = helper.getView<LinearLayout>(R.id.ll_fire_count_down)
        helper.itemView.visibility = View.VISIBLE
        animView.visibility = View.GONE

        layoutFire.setClipRatio(1f.toFloat())

        // This assumes SWishItemVO is a CountDownItem; if it is not, the cast throws. Without a
        // listener the countdown view still shows, but no task is started.
        if (item.wishFireRestTime > 0) {
            conutDownView.visibility = View.VISIBLE
            countDownListener?.startCountDown(helper, item as CountDownItem)
        } else {
            conutDownView.visibility = View.GONE
            countDownListener?.hideCountDown(helper)
        }
    }

    /**
     * This stops any running countdown animation tied to the holder before the view is reused, so
     * it cannot keep updating another row.
     */
    override fun onViewRecycled(holder: BaseViewHolder) {
        countDownListener?.findTask(holder)?.let {
            if (it.animating) {
                it.animator?.cancel()
            }
        }
        countDownListener?.hideCountDown(holder)
    }

    /**
     * This only affects rows bound later. Visible rows keep their old highlight until they are
     * rebound.
     */
    fun setKeyword(keyword: String) {
        this.keyword = keyword
    }

    fun setCurrentUser(user: BaseUserVO?) {
        currentUser = user
    }

    /**
     * The live set is returned, so callers see later additions.
     */
    fun getUserIds(): HashSet<String> = userIds

    fun setCountDownListener(listener: CountDownManager?) {
        countDownListener = listener
    }

    fun setOnEmpty(onEmpty: (() -> Unit)?) {
        this.onEmpty = onEmpty
    }

    /**
     * This removes the first row whose wishId equals taskId; an unknown id leaves the data
     * unchanged. It is synchronized on the adapter instance.
     */
    @Synchronized
    override fun onSelect(taskId: String) {
        if (data.isEmpty()) {
            return
        }

        var deleteIndex = -1
        for (i in 0 until data.size) {
            if (data[i].wishId == taskId) {
                deleteIndex = i
                break
            }
        }

        if (deleteIndex >= 0) {
            remove(deleteIndex)
        }

        // This runs after any removal, so onEmpty fires when the last row goes.
        if (data.size == 0) {
            onEmpty?.invoke()
        }
    }

}
