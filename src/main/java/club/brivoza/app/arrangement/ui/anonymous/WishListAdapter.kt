/*
 * Binds wish list entries (SWishItemVO) into card views and keeps two countdown helpers in step
 * with the rows on screen. Because a holder may come back from another item, convert first hides
 * every optional view and stops both countdowns, then turns on only what the current item needs.
 * onViewRecycled also cancels a running animation before a holder is reused. The current user is
 * loaded in init, and rows bound before it arrives skip the hit count block. onSelect removes a
 * row and its countdown tasks through remove, which calls onEmptyListener once no rows are left.
 */
package club.brivoza.app.arrangement.ui.anonymous

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import club.brivoza.app.R
import club.brivoza.app.arrangement.adapter.CountDownManager
import club.brivoza.app.arrangement.model.entity.SWishItemVO
import club.brivoza.app.arrangement.ui.view.FireLayout
import club.brivoza.app.common.ui.adapter.BaseItemAdapter
import club.brivoza.app.moment.utils.MomentHelper
import club.brivoza.app.user.UserModule
import club.brivoza.app.user.model.entity.BaseUserVO
import com.ch.base.net.ApiCallback
import com.ch.base.utils.AppUtils
import com.ch.base.utils.glide.GlideImageLoader
import com.chad.library.adapter.base.BaseViewHolder
import com.netease.nim.uikit.common.ui.imageview.CircleImageView

class WishListAdapter : BaseItemAdapter<SWishItemVO, BaseViewHolder>(R.layout.adapter_handsup_wish_list), StringCallback {

    /**
     * Filled by the onSuccess callback in init; while null, convert leaves the hit count views as
     * they were.
     */
    var currentUser: BaseUserVO? = null
    /**
     * Drives the follow countdown (tv_select_fire_count_down); it is set from outside, and while
     * it is null no follow countdown starts.
     */
    var leftAnimHelper: CountDownManager? = null
    /**
     * Drives the wish fire countdown (tv_wish_fire_count_down); while it is null no wish countdown
     * starts.
     */
    var rightAnimHelper: CountDownManager? = null
    /**
     * Copied into each item's _forMyHandsUpList during convert, so a change only reaches rows that
     * are bound again.
     */
    var forMyHandsUpList = false
    /**
     * Invoked from remove when the last row has been removed.
     */
    var onEmptyListener: (() -> Unit)? = null
    /**
     * When this is not empty, convert colors its first match in the wish text.
     */
    var keyword = ""

    /**
     * Only read in convert. While it is true, every newWish item shows iv_new whatever its
     * wishFireRestTime is.
     */
    private var allowFireNow = true
    /**
     * Gathers the user id of every bound item; entries are added here and never removed.
     */
    private val userIds = HashSet<String>()
    var cardWidth = AppUtils.dipToPx(105.0f)

    /**
     * Rows bound before onSuccess runs see currentUser as null.
     */
    init {
        UserModule.sharedController().loadCurrentUser(object : ApiCallback<BaseUserVO>() {
            override fun onSuccess(vo: BaseUserVO) {
                super.onSuccess(vo)
                currentUser = vo
            }
        })
    }

    /**
     * Stops any running animation for this holder and hides its countdown on both helpers, so a
     * timer from the old item does not keep drawing on a row that now shows another item.
     */
    override fun onViewRecycled(holder: BaseViewHolder) {
        val leftTask = leftAnimHelper?.findTask(holder)
        if (leftTask != null && leftTask.animating) {
            leftTask.animator?.cancel()
        }
        leftAnimHelper?.hideCountDown(holder)
        val rightTask = rightAnimHelper?.findTask(holder)
        if (rightTask != null && rightTask.animating) {
            rightTask.animator?.cancel()
        }
        rightAnimHelper?.hideCountDown(holder)
    }

    /**
     * Maps a hit count to a grade badge: 0–1 gives once, 2–9 grade one, 10–19 grade two, 20–29
     * grade three, and anything else (30 and up, or negative) grade four. For example, 15 gives
     * gradesecond.
     */
    private fun getHitGradeIcon(hitCount: Int): Int {
        var res = R.drawable.img_click_gradefouth_22px
        res = if (hitCount in 0..1) {
            R.drawable.img_click_once_22px
        } else if (hitCount in 2..9) {
            R.drawable.img_click_gradeone_22px
        } else if (hitCount in 10..19) {
            R.drawable.img_click_gradesecond_22px
        } else if (hitCount in 20..29) {
            R.drawable.img_click_gradethird_22px
        } else {
            R.drawable.img_click_gradefouth_22px
        }
        return res
    }


    override fun convert(helper: BaseViewHolder, item: SWishItemVO) {
        helper.itemView.visibility = View.VISIBLE
        val context = helper.itemView.context

        if (item.userId != null) {
            userIds.add(item.userId!!)
        }

        currentUser?.let {
            // The user's own card hides the hit count, and any other card shows the count with its
            // grade badge.
            if (currentUser!!.id == item.userId) {
                helper.setVisible(R.id.lay_click_count, false)

            } else {
                helper.setImageResource(R.id.click_count_icon, getHitGradeIcon(item.hitCount))
                helper.setVisible(R.id.lay_click_count, true)
                helper.setText(R.id.click_count_num, item.hitCount.toString())
            }
            // This location text is written again further down in both chatDrawFlag branches.
            if (TextUtils.isEmpty(item.activeTime)) {
                helper.setText(R.id.tv_wish_list_location_time, item.distance)
            } else {
                helper.setText(R.id.tv_wish_list_location_time, item.distance + " · " + item.activeTime)
            }
        }

        //探宝认证
        val certImg = helper.getView<ImageView>(R.id.iv_wish_list_cert)
        MomentHelper.setCertIcon(item.certMode, certImg)

        //设置性别
        if (item.gender.equals("female")) {
            helper.setImageResource(R.id.iv_gender, R.drawable.ic_gender_female_8px)
            helper.setBackgroundRes(R.id.lay_wish_gender, R.drawable.shape_bg_ff97ab_round_size_15dp)
        } else {
            helper.setImageResource(R.id.iv_gender, R.drawable.ic_gender_male_8px)
            helper.setBackgroundRes(R.id.lay_wish_gender, R.drawable.shape_bg_80bdff_round_size_15dp)
        }

        if (item.newWish == true) {
            // The new badge is hidden only while a wish fire countdown runs and firing is not
            // allowed.
            if (item.wishFireRestTime > 0 && !allowFireNow) {
                helper.setVisible(R.id.iv_new, false)
            } else {
                helper.setVisible(R.id.iv_new, true)
            }
        } else {
            helper.setVisible(R.id.iv_new, false)
        }
        //设置年龄
        helper.setText(R.id.tv_wish_list_age, item.age)

        //加载图片
        GlideImageLoader.loadImageWithDefault(mContext, item.icon, R.drawable.img_myavatar, helper.getView<ImageView>(R.id.iv_head))
        val levelImg = helper.getView<CircleImageView>(R.id.iv_head)
        MomentHelper.setAvatarBorder(levelImg, item.icon ?: "")


        //设置寻宝花名
        if (!TextUtils.isEmpty(keyword)) {
            // indexOf gives -1 when the wish is null or does not contain the keyword, and then no
            // span is set. Only the first match is colored: with wish "blue sky" and keyword
            // "sky", start is 5 and the span covers 5 to 8.
            val start = item.wish?.indexOf(keyword) ?: -1

            val builder = SpannableStringBuilder(item.wish ?: "")
            if (start >= 0 && !TextUtils.isEmpty(keyword)) {
                builder.setSpan(
                        ForegroundColorSpan(Color.parseColor("#FFFC6656")),
                        start,
                        start + keyword.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }

            helper.setText(R.id.tv_wish_list_desc, builder)
        } else {
            helper.setText(R.id.tv_wish_list_desc, item.wish)
        }

        //设置昵称
        helper.setText(R.id.tv_wish_list_name, item.name)

        //设置涂鸦图片
        if (item.wishDoodles != null && item.wishDoodles!!.size > 0) {
            helper.setVisible(R.id.layout_new_fire_pic, true)
            val doodle = item.wishDoodles!![0]
            // A missing doodle size falls back to 90dp, so calcPicWidth and calcPicHeight always
            // get numbers.
            val w = doodle.imageWidth?.toFloat() ?: AppUtils.dipToPx(90.0f).toFloat()
            val h = doodle.imageHeight?.toFloat() ?: AppUtils.dipToPx(90.0f).toFloat()

            val doodleLay = helper.getView<View>(R.id.riv_wish_list_doodles)
            val width = MomentHelper.calcPicWidth(w, h)
            val height = MomentHelper.calcPicHeight(w, h)
            doodleLay.layoutParams.width = width
            doodleLay.layoutParams.height = height

            GlideImageLoader.loadImageSimple(
                    context,
                    doodle.url,
                    helper.getView<ImageView>(R.id.riv_wish_list_doodles)
            )

            if (doodle.isVideo) {
                helper.setVisible(R.id.iv_video_icon, true)
            } else {
                helper.setVisible(R.id.iv_video_icon, false)
            }
        } else {
            // Unlike the setVisible toggles, which leave views INVISIBLE, this collapses the
            // picture area to GONE.
            helper.setGone(R.id.layout_new_fire_pic, false)
        }

        if (item.chatDrawFlag) {
            // The zero is written into the item itself, so the follow time stays zero if the item
            // is bound again later.
            item.followfireRestTime = 0
            //chat页显示逻辑
            helper.setVisible(R.id.ll_select_he, false)
            helper.setVisible(R.id.cl_select_chat, true)
            helper.setText(R.id.tv_wish_list_location_time, item.constellation + " | " + item.emotionStatus)
        } else {
            helper.setVisible(R.id.ll_select_he, true)
            helper.setVisible(R.id.cl_select_chat, false)
            if (TextUtils.isEmpty(item.activeTime)) {
                helper.setText(R.id.tv_wish_list_location_time, item.distance)
            } else {
                helper.setText(R.id.tv_wish_list_location_time, item.distance + " · " + item.activeTime)
            }
        }

        //设置标签
        helper.setVisible(R.id.layout_tag, false)
        helper.setVisible(R.id.image_post_self_tag, false)
        // Only the first doodle decides the tag, and currentTag wins over selfTag.
        if (item.wishDoodles?.getOrNull(0)?.currentTag == true) {
            helper.setVisible(R.id.layout_tag, true)
        } else if (item.wishDoodles?.getOrNull(0)?.selfTag == true) {
            helper.setVisible(R.id.image_post_self_tag, true)
        }

        // Child click ids are registered again on every bind, and the host screen handles them
        // through the adapter's child click listeners.
        helper.addOnClickListener(R.id.riv_wish_list_doodles)
        helper.addOnClickListener(R.id.iv_video_icon)
        helper.addOnClickListener(R.id.header_blank)
        helper.addOnClickListener(R.id.fl_select_chat)
        helper.addOnClickListener(R.id.fl_select_chat_del)
        helper.addOnClickListener(R.id.ll_select_he)

        helper.addOnLongClickListener(R.id.riv_wish_list_doodles)
        helper.addOnLongClickListener(R.id.iv_video_icon)

        val tvCardTips = helper.getView<View>(R.id.tv_card_tips)
        val fireLayout = helper.getView<FireLayout>(R.id.fireLayout)

        helper.itemView.visibility = View.VISIBLE
        tvCardTips.visibility = View.GONE
        // The clip ratio is reset to 1 on every bind because the holder may be reused.
        fireLayout.setClipRatio(1f)

        //处理是否为hand up列表
        item._forMyHandsUpList = forMyHandsUpList

        //处理我已弹过的
        helper.setVisible(R.id.tv_select_fire_count_down_tips, false)
        helper.setVisible(R.id.tv_select_fire_count_down, false)
        helper.setVisible(R.id.tv_wish_fire_count_down, false)
        helper.setVisible(R.id.iv_hands_up_fire, false)
        // Both countdowns are hidden first, so at most one of them is started again below.
        leftAnimHelper?.hideCountDown(helper)
        rightAnimHelper?.hideCountDown(helper)
        // Follow countdown when no wish fire time runs or the follow ends sooner. With follow 30
        // and wish 60 it is the follow countdown, and with follow 90 and wish 60 it is the wish
        // countdown. With follow 0 and wish 60 it is the wish countdown.
        if ((item.wishFireRestTime <= 0 || (item.followfireRestTime > 0 && item.followfireRestTime < item.wishFireRestTime)) && !item.chatDrawFlag) {
            // Even on the follow branch nothing starts when the follow time is also zero or less;
            // for example, wish 0 and follow 0 show no countdown.
            if (item.followfireRestTime > 0) {
                helper.setVisible(R.id.tv_select_fire_count_down_tips, true)
                helper.setVisible(R.id.tv_select_fire_count_down, true)
                leftAnimHelper?.startCountDown(helper, item)
            }
        } else if (item.wishFireRestTime > 0) {
            // Reached when the wish time is the only one running or the shorter one, and also for
            // chat cards that have a wish time.
            helper.setVisible(R.id.tv_wish_fire_count_down, true)
            rightAnimHelper?.startCountDown(helper, item)
        }
    }

    /**
     * Removes the first row with this taskId, if there is one, and then drops the task from both
     * helpers. With an empty list it does nothing at all, and the tasks are left in place too.
     */
    @Synchronized
    override fun onSelect(taskId: String) {
        if (data.size > 0) {
            val index = data.indexOfFirst {
                it.taskId == taskId
            }

            if (index >= 0) {
                remove(index)
            }
            leftAnimHelper?.removeTask(taskId)
            rightAnimHelper?.removeTask(taskId)
        }
    }

    /**
     * Every removal by position passes through here, including the one from onSelect, so the empty
     * listener fires when the last row goes.
     */
    override fun remove(position: Int) {
        super.remove(position)
        if (data.size == 0) {
            onEmptyListener?.invoke()
        }
    }
}
