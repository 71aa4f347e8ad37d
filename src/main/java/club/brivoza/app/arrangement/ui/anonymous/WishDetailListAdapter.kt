/*
 * Binds wish items into a list row, runs one-second countdowns for the wish fire and the follow
 * fire, and plays a burn-out animation for the first item. convert fills each row and remembers
 * its holder, and it starts a single shared timer when either rest time is positive. countDown
 * runs on the timer thread and always decrements item 0. It posts the countdown texts to the main
 * thread and stops the timer once either time reaches zero. Follow-fire expiry calls
 * onFollowFireEnd after a delay. Wish-fire expiry calls onWishFireEnd and starts the fire
 * animation, whose listener hides the row and calls animFinish, which removes item 0. A rest time
 * of -1 means no countdown is active.
 */
package club.brivoza.app.arrangement.ui.anonymous

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import club.brivoza.app.R
import club.brivoza.app.arrangement.adapter.CountDownManager
import club.brivoza.app.arrangement.model.entity.SWishItemVO
import club.brivoza.app.arrangement.ui.view.FireLayout
import club.brivoza.app.common.ui.adapter.BaseItemAdapter
import club.brivoza.app.moment.utils.MomentHelper
import club.brivoza.app.user.UserModule
import club.brivoza.app.user.model.entity.BaseUserVO
import club.brivoza.app.utils.DateUtils
import club.brivoza.app.utils.loadAsync
import club.brivoza.app.utils.then
import com.ch.base.net.ApiCallback
import com.ch.base.utils.AppUtils
import com.ch.base.utils.glide.GlideImageLoader
import com.chad.library.adapter.base.BaseViewHolder
import com.netease.nim.uikit.common.ui.imageview.CircleImageView
import java.util.HashSet
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 心愿单详情列表适配器
 */
class WishDetailListAdapter : BaseItemAdapter<SWishItemVO, BaseViewHolder>(R.layout.adapter_24hours_wish_list) {

    /**
     * Filled by the loadCurrentUser callback in init or by setCurrentUser.
     */
    private var currentUser: BaseUserVO? = null

    /** 最近一次绑定的 helper */
    private var helper: BaseViewHolder? = null

    /**
     * Non-null only while ticking. startTimer checks it, so repeated binds schedule one task, and
     * stopTimer nulls it so a later bind can start a new timer.
     */
    private var countDownTimer: Timer? = null

    /** 心愿燃烧后回调 */
    private var onWishFireEnd: (() -> Unit)? = null

    /** 和 ta 的火焰燃尽后回调 */
    private var onFollowFireEnd: (() -> Unit)? = null

    /** 火焰动画结束后回调 */
    private var onAnimFinish: (() -> Unit)? = null

    /** 火焰动画已开始播放 */
    private var animating = false

    /**
     * Frame drawable ids, loaded on the first animation and reused after. The update listener
     * picks one frame per update by animated fraction.
     */
    private var fireAnim: IntArray? = null
    /**
     * Replaced on every startFireAnimation call.
     */
    private var fireAnimator: ValueAnimator? = null

    /**
     * Empty disables highlighting in convert. Otherwise the first match in the wish text is
     * coloured.
     */
    private var highLightKey = ""

    /**
     * Combined with newWish in convert: while true, the new badge ignores the wish rest time.
     */
    private var isNewWish = true

    /**
     * Gathers the userId of every bound item. Being a set, rebinding the same user adds nothing.
     */
    private val diffUserIdSet = HashSet<String>()

    /**
     * Runs on construction. The user arrives asynchronously, so currentUser stays null until the
     * callback fires.
     */
    init {
        // 获取当前用户信息
        UserModule.sharedController().loadCurrentUser(object : ApiCallback<BaseUserVO>() {
            override fun onSuccess(result: BaseUserVO?) {
                super.onSuccess(result)
                // The result is stored as is, even when null.
                setCurrentUser(result)
            }
        })
    }

    fun setCurrentUser(currentUser: BaseUserVO?) {
        this.currentUser = currentUser
    }

    fun getHelper(): BaseViewHolder? {
        return helper
    }

    /**
     * onFollowFireEnd is invoked by countDown about 1.2 s after the follow time hits zero.
     */
    fun setOnFollowFireEnd(onFollowFireEnd: (() -> Unit)?) {
        this.onFollowFireEnd = onFollowFireEnd
    }

    fun getOnFollowFireEnd(): (() -> Unit)? {
        return onFollowFireEnd
    }

    /**
     * onWishFireEnd is invoked on the main thread right before the fire animation starts.
     */
    fun setOnWishFireEnd(onWishFireEnd: (() -> Unit)?) {
        this.onWishFireEnd = onWishFireEnd
    }

    fun getOnWishFireEnd(): (() -> Unit)? {
        return onWishFireEnd
    }

    /**
     * onAnimFinish runs after animFinish has removed item 0.
     */
    fun setOnAnimFinish(onAnimFinish: (() -> Unit)?) {
        this.onAnimFinish = onAnimFinish
    }

    fun getOnAnimFinish(): (() -> Unit)? {
        return onAnimFinish
    }

    private fun startTimer() {
        if (countDownTimer == null) {
            // A daemon timer, so it does not keep the process alive. The first run is immediate
            // (delay 0), then every 1000 ms, on the timer thread rather than the main thread.
            countDownTimer = Timer(true)
            countDownTimer?.schedule(object : TimerTask() {
                override fun run() {
                    countDown()
                }
            }, 0, 1000L)
        }
    }

    /**
     * Works only on item 0, whichever row started the timer; getItem(0)!! throws if the list is
     * empty. Example: 2500 → 1500 → 500 → 0, because max clamps the last step, and the timer stops
     * on that tick.
     */
    private fun countDown() {
        val wish = getItem(0)!!

        // Skips -1, so rows without a countdown are left alone. Zero stays zero.
        if (wish.wishFireRestTime >= 0) {
            wish.wishFireRestTime =
                    Math.max(0L, wish.wishFireRestTime - 1000)
        }

        if (wish.followfireRestTime >= 0) {
            wish.followfireRestTime =
                    Math.max(0L, wish.followfireRestTime - 1000)
        }

        // Views must be touched on the main thread. The decrement above already happened, so the
        // text shows the new value.
        GlobalScope.launch(Dispatchers.Main) {

            // This id is the countdown TextView itself; convert casts the same view to TextView.
            helper?.getView<View>(R.id.ll_wish_fire_count_down)?.let {
                if (it.visibility == View.VISIBLE) {
                    (helper?.getView<View>(R.id.ll_wish_fire_count_down) as TextView?)?.let { tv ->
                        tv.text = DateUtils.formatDuration(wish.wishFireRestTime)
                    }
                }
            }

            // Visibility is read from the ll_select_he row, but the text goes to its
            // tv_select_fire_count_down child.
            helper?.getView<View>(R.id.ll_select_he)?.let {
                if (it.visibility == View.VISIBLE) {
                    (helper?.getView<View>(R.id.tv_select_fire_count_down) as TextView?)?.let { tv ->
                        tv.text = DateUtils.formatDuration(wish.followfireRestTime)
                    }
                }
            }

        }

        // A -1 never equals 0, so only a countdown that really ran out ends here. If both reach
        // zero on the same tick, only the follow branch runs.
        if (wish.followfireRestTime == 0L || wish.wishFireRestTime == 0L) {
            stopTimer()
            if (wish.followfireRestTime == 0L) {
                // Waits 1.2 s without blocking the timer thread before notifying.
                loadAsync {
                    delay(1200)
                }.then {
                    onFollowFireEnd?.invoke()
                }
            } else {
                // Main thread is needed because startFireAnimation changes views and starts a
                // ValueAnimator.
                GlobalScope.launch(Dispatchers.Main) {
                    // 心愿烟花结束
                    onWishFireEnd?.invoke()
                    startFireAnimation()
                }
            }
        }
    }

    /**
     * Nulling the field lets startTimer create a fresh Timer; a cancelled Timer cannot be
     * rescheduled.
     */
    fun stopTimer() {
        countDownTimer?.cancel()
        countDownTimer = null
    }

    /**
     * Holders are recycled, so every visual state is set explicitly in both branches.
     */
    override fun convert(helper: BaseViewHolder, wish: SWishItemVO) {
        this.helper = helper

        // FireAnimListener.hide makes the row INVISIBLE; without this, a recycled holder would
        // stay hidden.
        helper.itemView.visibility = View.VISIBLE

        val context = helper.itemView.context

        wish.userId?.let { diffUserIdSet.add(it) }

        val certView = helper.getView<ImageView>(R.id.iv_wish_list_cert)
        // 认证标识
        MomentHelper.setCertIcon(wish.certMode, certView)

        // 性别
        if (wish.gender.equals("female")) {
            helper.setImageResource(R.id.iv_gender, R.drawable.ic_gender_female_8px)
            helper.setBackgroundRes(R.id.lay_wish_gender, R.drawable.shape_bg_ff97ab_round_size_15dp)
        } else {
            helper.setImageResource(R.id.iv_gender, R.drawable.ic_gender_male_8px)
            helper.setBackgroundRes(R.id.lay_wish_gender, R.drawable.shape_bg_80bdff_round_size_15dp)
        }
        // 新心愿
        if (wish.run { newWish == true } && (wish.wishFireRestTime <= 0L || isNewWish)) {
            helper.setGone(R.id.iv_new, true)
        } else {
            helper.setGone(R.id.iv_new, false)
        }
        helper.setText(R.id.tv_wish_list_age, wish.age)

        // 头像
        GlideImageLoader.loadImageWithDefault(
            mContext,
            wish.icon,
            R.drawable.img_myavatar,
            helper.getView(R.id.iv_head)
        )

        MomentHelper.setAvatarBorder(
            helper.getView<View>(R.id.iv_head) as CircleImageView,
            wish.icon
        )

        // 关注
        if (wish.follow) {
            helper.setGone(R.id.hands_up_num_layout, true)
            // The icon tier follows the hit count; see getHitIconRes.
            helper.setImageResource(R.id.hands_up_num_icon, getHitIconRes(wish.hitCount))
            helper.setText(R.id.hands_up_num_txt, wish.hitCount.toString())
        } else {
            helper.setGone(R.id.hands_up_num_layout, false)
        }

        // 位置信息
        if (TextUtils.isEmpty(wish.activeTime)) {
            // Distance alone when activeTime is empty, otherwise distance and active time joined
            // by a middle dot.
            helper.setText(R.id.tv_wish_list_location_time, wish.distance)
        } else {
            helper.setText(R.id.tv_wish_list_location_time, "${wish.distance} · ${wish.activeTime}")
        }

        // 心愿
        if (!TextUtils.isEmpty(highLightKey)) {
            // Example: wish "hello world", key "world" gives index 6, so the span covers 6 to 11.
            // Only the first occurrence is coloured.
            val indexOf = wish.wish?.indexOf(highLightKey) ?: -1
            val style = SpannableStringBuilder(wish.wish)
            if (indexOf >= 0 && !TextUtils.isEmpty(highLightKey)) {
                style.setSpan(
                    ForegroundColorSpan(Color.parseColor("#FFFC6656")),
                    indexOf,
                    indexOf + highLightKey.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            helper.setText(R.id.tv_wish_list_title, style)
        } else {
            helper.setText(R.id.tv_wish_list_title, wish.wish)
        }

        // 昵称
        helper.setText(R.id.tv_wish_list_name, wish.name)

        // 是否有涂鸦
        if ((wish.wishDoodles?.size ?: 0) > 0) {
            helper.setGone(R.id.cl_wish_list_image, true)
            val doodle = wish.wishDoodles!!.get(0)
            val w = doodle.imageWidth?.toFloat() ?: AppUtils.dipToPx(90f).toFloat()
            val h = doodle.imageHeight?.toFloat() ?: AppUtils.dipToPx(90f).toFloat()
            // Video and image set the same size and load the same url; only the play icon differs.
            if (doodle.isVideo) {
                helper.getView<View>(R.id.riv_wish_list_doodles).layoutParams.width =
                        MomentHelper.calcPicWidth(w, h)
                helper.getView<View>(R.id.riv_wish_list_doodles).layoutParams.height =
                        MomentHelper.calcPicHeight(w, h)
                GlideImageLoader.loadImageSimple(
                    context,
                    doodle.url,
                    helper.getView(R.id.riv_wish_list_doodles)
                )
                helper.setGone(R.id.image_wish_play, true)
            } else {
                helper.getView<View>(R.id.riv_wish_list_doodles).layoutParams.width =
                        MomentHelper.calcPicWidth(w, h)
                helper.getView<View>(R.id.riv_wish_list_doodles).layoutParams.height =
                        MomentHelper.calcPicHeight(w, h)
                GlideImageLoader.loadImageSimple(
                    context,
                    doodle.url,
                    helper.getView(R.id.riv_wish_list_doodles)
                )
                helper.setGone(R.id.image_wish_play, false)
            }
        } else {
            helper.setGone(R.id.cl_wish_list_image, false)
        }

        // 标签
        helper.setGone(R.id.image_wish_list_tag, false)
        helper.setGone(R.id.image_post_self_tag, false)
        if (wish.wishDoodles != null && wish.wishDoodles!!.getOrNull(0) != null
            && wish.wishDoodles!![0].currentTag
        ) {
            helper.setGone(R.id.image_wish_list_tag, true)
        } else if (wish.wishDoodles != null && wish.wishDoodles!!.getOrNull(0) != null
            && wish.wishDoodles!![0].selfTag
        ) {
            helper.setGone(R.id.image_post_self_tag, true)
        }

        // 点击事件
        helper.addOnClickListener(R.id.fl_select_chat)
        helper.addOnClickListener(R.id.ll_select_he)
        helper.addOnClickListener(R.id.tv_wish_list_report)
        helper.addOnClickListener(R.id.riv_wish_list_doodles)
        helper.addOnClickListener(R.id.image_wish_play)
        helper.addOnLongClickListener(R.id.riv_wish_list_doodles)
        helper.addOnLongClickListener(R.id.image_wish_play)

        // 获取动画时用到的视图
        val animView = helper.getView<View>(R.id.anim_view)
        val numLayout = helper.getView<View>(R.id.ll_wish_fire_count_down) as TextView

        helper.itemView.visibility = View.VISIBLE
        // These reset what the animation changed: the frame view is hidden and the clip ratio is
        // 1, the same value hide() restores.
        animView.visibility = View.GONE
        (helper.getView<View>(R.id.fireLayout) as FireLayout).setClipRatio(1f)
        // 自己的心愿火焰燃烧
        if (wish.wishFireRestTime > 0) {
            // startTimer is a no-op if already running, so binding several rows shares one timer.
            startTimer()
            numLayout.visibility = View.VISIBLE
        } else {
            // -1 marks no countdown, so countDown skips this value and never treats it as an
            // expiry.
            wish.wishFireRestTime = -1L
            // 隐藏倒计时
            numLayout.visibility = View.GONE
        }

        // 和ta聊天
        if (wish.chatDrawFlag) {
            // With chatDrawFlag set, the follow countdown row is hidden and this branch starts no
            // timer.
            helper.setVisible(R.id.cl_select_chat, true)
            helper.setGone(R.id.ll_select_he, false)
        } else {
            helper.setGone(R.id.cl_select_chat, false)
            if (wish.followfireRestTime > 0) {
                startTimer()
                helper.setVisible(R.id.ll_select_he, true)
            } else {
                wish.followfireRestTime = -1L
                helper.setGone(R.id.ll_select_he, false)
            }
        }
    }

    /**
     * Called from FireAnimListener after the animation ends or is cancelled. It posts to the main
     * thread, removes item 0, then notifies.
     */
    fun animFinish() {
        GlobalScope.launch(Dispatchers.Main) {
            remove(0)
            onAnimFinish?.invoke()
        }
    }

    private fun getHitIconRes(hitCount: Int): Int {
        // Tiers: 0–1, 2–9, 10–19, 20–29, and everything else, including 30 and up and negatives.
        // Example: 15 gives gradesecond.
        return if (0 <= hitCount && 1 >= hitCount) {
            R.drawable.img_click_once_22px
        } else if (2 <= hitCount && 9 >= hitCount) {
            R.drawable.img_click_gradeone_22px
        } else if (10 <= hitCount && 19 >= hitCount) {
            R.drawable.img_click_gradesecond_22px
        } else if (20 <= hitCount && 29 >= hitCount) {
            R.drawable.img_click_gradethird_22px
        } else {
            R.drawable.img_click_gradefouth_22px
        }
    }


    private fun startFireAnimation() {
        // Nothing bound yet means there is no view to animate. Otherwise the most recently bound
        // row is used.
        helper ?: return
        if (fireAnim == null) {
            this.fireAnim = CountDownManager.loadFireAnimIds(helper!!.itemView.context)
        }
        animating = true
        val animView = helper!!.getView<View>(R.id.anim_view)
        val fireLayout = helper!!.getView<View>(R.id.fireLayout) as FireLayout
        animView.visibility = View.VISIBLE
        // Example at density 1: fireLayout top 100 and bottom 600 give top = 510 and maxDis = 510
        // − 35 = 475. The view rises from y 510 to y 35.
        var top = fireLayout.bottom - AppUtils.dipToPx(90f)
        val maxDis = top - (fireLayout.top - AppUtils.dipToPx(65f))

        animView.y = top.toFloat()

        // Animates 0 to 45 over 2.5 s. Only values between 6 and 36.5 move the view; the rest only
        // change frames.
        fireAnimator = ValueAnimator.ofFloat(0f, 45f)
            .setDuration(2500L)
        // 30 is the value span over which the rise completes, used as a divisor in the listener.
        fireAnimator!!.addUpdateListener(
            FireAnimUpdateListener(
                animView,
                30,
                fireLayout,
                top,
                maxDis,
                this
            )
        )

        fireAnimator!!.addListener(
            FireAnimListener(
                helper!!,
                animView,
                fireLayout,
                this
            )
        )
        // Listeners are attached before start, so onAnimationStart is received.
        fireAnimator!!.start()
    }

    /**
     * End and cancel both call hide, so item 0 is removed either way.
     */
    class FireAnimListener(
        private val helper: BaseViewHolder,
        private val animView: View,
        private val fireLayout: FireLayout,
        private val adapter: WishDetailListAdapter
    ) : AnimatorListenerAdapter() {
        override fun onAnimationStart(animation: Animator) {
            animView.visibility = View.VISIBLE
        }

        override fun onAnimationEnd(animation: Animator) {
            hide()
        }

        override fun onAnimationCancel(animation: Animator?) {
            hide()
        }

        private fun hide() {
            // INVISIBLE keeps the row's space until animFinish removes the item.
            helper.itemView.visibility = View.INVISIBLE
            animView.visibility = View.GONE
            fireLayout.setClipRatio(1f)
            adapter.animFinish()
        }
    }

    /**
     * dirY is the starting y and length the total rise distance.
     */
    class FireAnimUpdateListener(
        private val animView: View,
        private val delayf: Int,
        private val fireLayout: FireLayout,
        private val dirY: Int,
        private val length: Int,
        private val adapter: WishDetailListAdapter
    ) : ValueAnimator.AnimatorUpdateListener {
        override fun onAnimationUpdate(animation: ValueAnimator) {
            val alf = animation.animatedValue as Float

            // Frame index = (size − 1) × fraction, truncated. Example: 20 frames at fraction 0.5
            // gives index 9; fraction 1 gives the last frame.
            animView.setBackgroundResource(adapter.fireAnim!![((adapter.fireAnim!!.size - 1) * animation.animatedFraction).toInt()])
            // 烟花飞升
            if (alf > 6 && alf < 30f + 6.5f) {
                val clipv = Math.min((alf - 6) / delayf, 1f)
                fireLayout.setClipRatio(1 - clipv)
                animView.y = dirY - clipv * length
            }
        }

    }

}
