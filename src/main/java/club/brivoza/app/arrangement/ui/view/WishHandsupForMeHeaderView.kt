/*
 * Shows the user's own wish as a list header: the wish text, the first doodle thumbnail with a
 * play badge for video, and a burn countdown, plus a sort-order picker and a delete button.
 * Assigning arrangeSetting, or attaching to a window, runs updateWishViews, which fills the text
 * and image and calls updateFireViews and startCountdown. The countdown runs as an RxJava interval
 * stored in countdownDisposable, which is replaced on each restart and disposed on detach. One
 * ClickHandler serves all three clickable views and reports sort changes through onOrderChanged
 * and the shared MainTabActivity.mineWishHandupsOrder.
 */
package club.brivoza.app.arrangement.ui.view

import android.annotation.SuppressLint
import com.ch.base.utils.glide.GlideImageLoader
import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import club.brivoza.app.R
import club.brivoza.app.arrangement.model.request.ArrangeSetting
import club.brivoza.app.arrangement.ui.activity.WishPlayVideoActivity
import club.brivoza.app.club.ui.MainTabActivity
import club.brivoza.app.common.tracking.EventNames
import club.brivoza.app.common.tracking.GrowingTracker
import club.brivoza.app.common.tracking.ParamKeys
import club.brivoza.app.ui.dialog.ChatDialogs
import club.brivoza.app.user.UserModule
import club.brivoza.app.user.model.entity.BaseUserVO
import club.brivoza.app.utils.DateUtils
import club.brivoza.app.utils.DialogUtils
import club.brivoza.app.utils.isNotEmpty

import com.bumptech.glide.Glide
import com.ch.base.net.ApiCallback
import com.ch.base.utils.glide.GlideUtils
import com.ch.chui.dialog.ChuiDialogUtils
import com.ch.chui.dialog.EnumConfirmDialogButton
import com.makeramen.roundedimageview.RoundedImageView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function
import io.reactivex.Observable

import java.util.concurrent.TimeUnit

import kotlin.math.roundToInt

/**
 * 我许愿的，谁想陪我
 */
class WishHandsupForMeHeaderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Source of every displayed value; each assignment, including null, triggers a full refresh
     * through updateWishViews.
     */
    var arrangeSetting: ArrangeSetting? = null
        set(arrangeSetting) {
            field = arrangeSetting
            updateWishViews()
        }

    /**
     * Inflates the layout into this LinearLayout and wires the sort label, the doodle area and the
     * delete icon to one shared ClickHandler, which tells them apart by view identity.
     */
    init {
        this.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        this.orientation = VERTICAL
        val root = LayoutInflater.from(context)
            .inflate(R.layout.view_wish_hands_up_for_me_header, null)
        addView(root)

        val listener = ClickHandler(this, context)

        //订单类型
        val tvFollowOrder = findViewById<TextView>(R.id.tv_follow_order)
        tvFollowOrder.setOnClickListener(listener)

        //涂鸦区
        val rivWishListDoodlesLayout = findViewById<FrameLayout>(R.id.riv_wish_list_doodles_layout)
        rivWishListDoodlesLayout.setOnClickListener(listener)

        //删除心愿
        val ivWishHandsUpDeleteWish = findViewById<ImageView>(R.id.iv_wish_hands_up_del_wish)
        ivWishHandsUpDeleteWish.setOnClickListener(listener)
    }

    /**
     * Refreshes on attach because the countdown is disposed on detach, so a re-attached header
     * restarts it from the current clock.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        updateWishViews()
    }

    /**
     * Stops the interval so it no longer updates a detached view.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        countdownDisposable?.dispose()
    }

    /**
     * Sort key, seeded from the value shared through MainTabActivity so a new header shows the
     * order last chosen.
     */
    var orderHandups: String = MainTabActivity.mineWishHandupsOrder
    /**
     * Maps a sort key to its label; any key other than "time_asc" or "hit_count" shows "最新举手",
     * which the picker maps back to "time_desc".
     */
    fun updateOrderLabel(orderHandups: String) {
        this.orderHandups = orderHandups
        val tv = findViewById<TextView>(R.id.tv_follow_order)
        val label = when (orderHandups) {
            "time_asc" -> "即将焚毁"
            "hit_count" -> "连击优先"
            else -> "最新举手"
        }
        tv.text = label
    }

    //设置底部空状态
    @SuppressLint("SetTextI18n")
    fun updateEmptyState(showEmpty: Boolean, footerView: WishHandsupForMeFooterView? = null, fireRecordCount: Int? = null) {

        val bottomEmptyView = findViewById<LinearLayout>(R.id.ll_bottom_handsup_empty)
        setViewVisible(bottomEmptyView, showEmpty)

        val fireCountView = findViewById<TextView>(R.id.tv_handsup_for_me_empty_fire_count)
        setViewVisible(fireCountView, (fireRecordCount ?: 0) > 0)
        fireCountView.text = "${fireRecordCount}条举手记录已超时焚毁"

        if (showEmpty) {
            footerView?.hideBottomStates()
        }
    }

    /**
     * Null-tolerant helper; GONE rather than INVISIBLE so hidden sections take no space.
     */
    fun setViewVisible(view: View?, visible: Boolean) {
        view?.run {
            visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

    /**
     * Both paths show img_defaultimg while loading and on failure; for a ".gif" URL a non-animated
     * drawable request is loaded as the thumbnail of the full request.
     */
    private fun loadDoodleImage(url: String?, riv: ImageView) {
        context?.run {
            val option = GlideImageLoader.getOption(true)
                .placeholder(R.mipmap.img_defaultimg)
                .error(R.mipmap.img_defaultimg)
            if (url?.endsWith(".gif") == true) {
                val requestBuilder = Glide.with(this)
                    .asDrawable()
                    .dontAnimate()
                    .load(url)
                Glide.with(this)
                    .load(url)
                    .thumbnail(requestBuilder)
                    .apply(option)
                    .into(riv)
            } else {
                Glide.with(this)
                    .load(url)
                    .apply(option)
                    .into(riv)
            }
        }

    }


    /**
     * Remaining time is the server rest time minus the time since the data was fetched; for
     * example a rest time of 60000 fetched 10000 ms ago leaves 50000. A null or negative rest time
     * shows only the wish section; zero shows only the burned section; a positive rest time shows
     * the wish and countdown until the remainder runs out, then only the burned section.
     */
    private fun updateFireViews() {

        val remainTime = (arrangeSetting?.wishFireRestTime ?: 0L) - (System.currentTimeMillis() - (arrangeSetting?._getDataTime ?: 0L))

        //已焚毁
        val llFireWish = findViewById<LinearLayout>(R.id.ll_fire_wish)
        setViewVisible(llFireWish, (arrangeSetting?.wishFireRestTime ?: -1L) >= 0 && remainTime <= 0)

        //未焚毁
        val llHasWish = findViewById<LinearLayout>(R.id.ll_has_wish)
        setViewVisible(llHasWish, if ((arrangeSetting?.wishFireRestTime ?: -1L) >= 0) (arrangeSetting?.wishFireRestTime ?: -1L) > 0 && remainTime > 0 else true)


        val countdownView = findViewById<TextView>(R.id.v_countdown)
        setViewVisible(countdownView, (arrangeSetting?.wishFireRestTime ?: -1L) > 0 && remainTime > 0)

    }


    /**
     * Holds the single running countdown; every restart disposes the previous one first so two
     * timers never write the same TextView.
     */
    private var countdownDisposable: Disposable ?= null
    /**
     * A non-positive time skips the timer and goes straight to the burned layout through
     * updateFireViews.
     */
    private fun startCountdown(time: Long) {
        if (time <= 0) {
            updateFireViews()
            countdownDisposable?.dispose()
        } else {
            val countdownView = findViewById<TextView>(R.id.v_countdown)
            setViewVisible(countdownView, true)
            countdownDisposable?.dispose()
            // Ticks start at once and every 100 ms on RxJava's computation scheduler, so results
            // are moved to the main thread before touching views. The take limit of 10 * time + 1
            // ticks is larger than the time / 100 ticks needed to reach zero, so it is the
            // non-positive branch below that ends the countdown.
            countdownDisposable = Observable.interval(0, 100, TimeUnit.MILLISECONDS)
                .take(10 * time + 1)
                .observeOn(AndroidSchedulers.mainThread())
                .map(RemainingTimeMapper(time))
                .subscribe { t ->
                    if (t > 0) {
                        val text = SpannableStringBuilder()
                        text.append(DateUtils.formatElapsed(t, "HH:mm:ss"))
                        text.append("后焚毁")
                        // Bolds only the formatted time, from index 0 up to where the "后焚毁" suffix
                        // starts.
                        text.setSpan(
                            StyleSpan(Typeface.BOLD),
                            0,
                            text.toString().length - "后焚毁".length,
                            Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                        )
                        countdownView.text = text
                    } else {
                        // Once the remainder reaches zero or less, the layout switches to the
                        // burned state and the subscription stops itself.
                        updateFireViews()
                        countdownDisposable?.dispose()
                    }
                }
        }
    }


    /**
     * Does nothing while isNotEmpty reports the wish as empty, leaving the views as they were.
     */
    private fun updateWishViews() {

        //如果说有值
        if (!arrangeSetting?.wish.isNotEmpty()) {
            return
        }


        //1.涂鸦区
        setViewVisible(findViewById<FrameLayout>(R.id.riv_wish_list_doodles_layout), false)

        //2.焚毁状态与倒计时
        updateFireViews()
        if (arrangeSetting?.wish.isNotEmpty()) {
            if ((arrangeSetting?.wishFireRestTime ?: -1L) >= 0) {
                // Recomputes the remainder from the current clock so a refresh resumes the
                // countdown rather than restarting it; a negative rest time never starts a timer.
                startCountdown(
                    (arrangeSetting?.wishFireRestTime ?: 0L) - (System.currentTimeMillis() - (arrangeSetting?._getDataTime ?: 0L))
                )
            }
        }

        //3.许愿文案和图片
        findViewById<TextView?>(R.id.tv_my_wish)?.run {
            val tv = this
            tv.text = arrangeSetting?.wish
        }
        // Only the first doodle is shown; its isVideo flag decides whether the play button is
        // visible.
        arrangeSetting?.wishDoodles?.takeIf { it.isNotEmpty() }?.let {
            setViewVisible(findViewById<FrameLayout>(R.id.riv_wish_list_doodles_layout), true)
            val url = it.get(0).url
            val rivWishListDoodles = findViewById<RoundedImageView>(R.id.riv_wish_list_doodles)
            loadDoodleImage(url, rivWishListDoodles)

            if (it[0].isVideo) {
                setViewVisible(findViewById<ImageView>(R.id.btn_wish_list_play), true)
            } else {
                setViewVisible(findViewById<ImageView>(R.id.btn_wish_list_play), false)
            }
        }

    }

    /**
     * Turns a tick index into milliseconds left: with a duration of 250, ticks 0, 1, 2 and 3 give
     * 250, 150, 50 and -50, and the last one ends the countdown.
     */
    private class RemainingTimeMapper(private val duration: Long) : Function<Long, Long> {
        @Throws(Exception::class)
        override fun apply(runCount: Long): Long {
            return duration - (runCount * 100.0f).roundToInt()
        }
    }


    /**
     * Called with the new sort key after the user picks an order; the Cancel entry never calls it.
     */
    var onOrderChanged: ((String) -> Unit) ?= null

    private class ClickHandler(
        private val headerView: WishHandsupForMeHeaderView,
        private val context: Context
    ) : View.OnClickListener {
        override fun onClick(view: View) {
            // The picker opens with the entry matching the current label selected, or the first
            // entry if none matches.
            if (view === headerView.findViewById<TextView>(R.id.tv_follow_order)) {
                val items = arrayListOf<String>(
                    "最新举手",
                    "即将焚毁",
                    "连击优先",
                    "取消"
                )
                var idx = 0
                val count = items.size
                for (i in 0 until count) {
                    if (headerView.findViewById<TextView>(R.id.tv_follow_order).text == items[i]) {
                        idx = i
                        break
                    }
                }
                // Each order entry updates the header's key, the shared MainTabActivity value, the
                // label and onOrderChanged together; "取消" matches no branch, so nothing changes,
                // but the tracking event below still fires with the current label.
                DialogUtils.showSelectableList(context, "", items, idx) { item ->

                    when(item) {
                        "即将焚毁" -> {
                            headerView.orderHandups = "time_asc"
                            MainTabActivity.mineWishHandupsOrder = headerView.orderHandups
                            headerView.findViewById<TextView>(R.id.tv_follow_order).text = "即将焚毁"
                            headerView.onOrderChanged?.invoke(headerView.orderHandups)
                        }
                        "最新举手" -> {
                            headerView.orderHandups = "time_desc"
                            MainTabActivity.mineWishHandupsOrder = headerView.orderHandups
                            headerView.findViewById<TextView>(R.id.tv_follow_order).text = "最新举手"
                            headerView.onOrderChanged?.invoke(headerView.orderHandups)
                        }
                        "连击优先" -> {
                            headerView.orderHandups = "hit_count"
                            MainTabActivity.mineWishHandupsOrder = headerView.orderHandups
                            headerView.findViewById<TextView>(R.id.tv_follow_order).text = "连击优先"
                            headerView.onOrderChanged?.invoke(headerView.orderHandups)
                        }
                    }

                    // 打点：点击排序方式
                    GrowingTracker
                        .newEventBuilder(EventNames.WISH_HANDSUP_ORDER_SELECT)
                        .addProperty(ParamKeys.sequence, headerView.findViewById<TextView>(R.id.tv_follow_order).text.toString())
                        .track2()

                }
            } else if (view === headerView.findViewById<FrameLayout>(R.id.riv_wish_list_doodles_layout)) {
                // Acts only on the first doodle; a video opens the player, which requires the
                // context to be an Activity because of the cast.
                headerView.arrangeSetting?.wishDoodles?.let {
                    if (it.size > 0) {
                        if (it.get(0).isVideo) {
                            WishPlayVideoActivity.start(context as Activity, it[0])
                        } else {
                            // The image viewer needs the current user's isFemale flag, so the user
                            // is loaded first; if the callback gets null, no viewer opens.
                            UserModule.sharedController().loadCurrentUser(object : ApiCallback<BaseUserVO?>() {
                                override fun onSuccess(data: BaseUserVO?) {
                                    data?.run {
                                        UserModule.sharedFlow().openImageDetail(
                                            context,
                                            it[0].url,
                                            it[0].miniUrl,
                                            true,
                                            it[0].selfTag,
                                            it[0].currentTag,
                                            data.isFemale
                                        )
                                    }
                                }
                            })
                        }
                    }
                }
            } else if (view === headerView.findViewById<ImageView>(R.id.iv_wish_hands_up_del_wish)) {
                // Deletion proceeds only for the MIDDLE button result and again requires an
                // Activity context.
                ChuiDialogUtils.showConfirmDialog(context, null, "确定删除这个愿望吗？", "确定删除", "取消") { button ->
                    if (button == EnumConfirmDialogButton.MIDDLE) {
                        ChatDialogs.deleteWish(context as Activity)
                    }
                }
            }
        }
    }

}
