package club.brivoza.app.arrangement

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import club.brivoza.app.R
import club.brivoza.app.arrangement.ui.fragment.my.WishCardParm
import club.brivoza.app.arrangement.ui.view.EnumWishClickLocation
import club.brivoza.app.arrangement.ui.view.SugarVideoView
import club.brivoza.app.arrangement.ui.view.WishCardClickListener
import club.brivoza.app.arrangement.ui.view.WishCardClickView
import club.brivoza.app.arrangement.ui.view.WishIndicatorView
import com.bumptech.glide.Glide
import com.ch.base.BaseConfig
import com.zhy.view.flowlayout.TagFlowLayout

/**
 * Drives one wish card: the pages that WishCardHelper builds from the WishCardParm (doodle or
 * icon, permission page, photos), paging by taps on either half, the burn-after-reading photo
 * shown while pressed, the video of a page, and the wish's fire countdown.
 */
class WishCardPresenter(var wishCardParm: WishCardParm) {

    interface WishCardListener {
        fun onPageChanged(page: Int, hasNext: Boolean)

        fun onPageSwitchCancelled()

        fun onFireToggled(fired: Boolean)
    }

    var pageIndex = 0
        private set
    /** 视频观看总时长(ms) */
    var totalWatchTime = 0L
        private set
    /** 长按查看阅后即焚照片的总时长(ms) */
    var accumulatedFireTime = 0L
        private set
    /** 翻页次数 */
    var flipCount = 0
        private set

    private var holder: ViewHolder? = null
    private var listener: WishCardListener? = null
    private var stateCallback: ((String) -> Unit)? = null
    private var countdownEnd: (() -> Unit)? = null
    private var pages: List<WishCardPageItem> = emptyList()
    private val hiddenViews = ArrayList<View>()
    private val handler = Handler(Looper.getMainLooper())
    private var firedOnce = false
    private var fireStart = 0L
    private var muted = true
    private var resumed = false

    private val countdownRunnable = Runnable { countdownEnd?.invoke() }

    fun bindView(container: ViewGroup) {
        holder = ViewHolder(container)
        holder?.getView<WishCardClickView>(R.id.wish_card_click)?.listener = object : WishCardClickListener {
            override fun onClickBottom() {
            }

            override fun onClickLeftOrRight(location: EnumWishClickLocation) {
                val target = if (location == EnumWishClickLocation.LEFT) pageIndex - 1 else pageIndex + 1
                if (target < 0 || target >= pages.size) {
                    listener?.onPageSwitchCancelled()
                } else {
                    flipCount++
                    showPage(target, false)
                }
            }

            override fun onLongClick(isPressed: Boolean) {
                toggleFire(isPressed)
            }
        }
    }

    fun setListener(listener: WishCardListener?) {
        this.listener = listener
    }

    fun setOnStateCallback(callback: ((String) -> Unit)?) {
        stateCallback = callback
    }

    fun setOnCountdownEnd(callback: (() -> Unit)?) {
        countdownEnd = callback
    }

    fun setWishCardParam(parm: WishCardParm) {
        wishCardParm = parm
    }

    fun hasFiredOnce(): Boolean = firedOnce

    /** 正在长按查看阅后即焚照片 */
    fun isImageReady(): Boolean = fireStart > 0

    fun getPageCount(): Int = pages.size

    fun getPageItem(position: Int): WishCardPageItem? = pages.getOrNull(position)

    fun loadUserInfo(page: Int) {
        reload(page)
    }

    /** 重新构建页面并显示第page页 */
    fun reload(page: Int) {
        pageIndex = page
        bindCard()
    }

    /** 按当前参数构建页面、信息与标签，显示当前页 */
    fun bindCard() {
        val parm = wishCardParm
        // The viewer's own card shows the upload page instead of the no-photo page.
        pages = WishCardHelper.buildPageItems(parm.userId == BaseConfig.uid, parm)
        if (pageIndex >= pages.size) pageIndex = 0
        holder?.setText(R.id.wish_card_name, parm.showName)
        holder?.setText(R.id.wish_card_info, WishCardHelper.buildInfoItems(parm, 1).firstOrNull()
                ?.let { listOfNotNull(it.info1, it.info2).filter { s -> s.isNotEmpty() }.joinToString(" · ") })
        holder?.getView<TagFlowLayout>(R.id.wish_card_tags)?.adapter = TagLabelAdapter(parm.labels ?: emptyList(), this)
        showPage(pageIndex, true)
        scheduleCountdown()
    }

    fun cancelCountdown() {
        handler.removeCallbacks(countdownRunnable)
    }

    private fun scheduleCountdown() {
        handler.removeCallbacks(countdownRunnable)
        val rest = wishCardParm.wishFireRestTime ?: 0L
        if (rest > 0) {
            // The rest time was read at _updateFireDataTime (SystemClock.elapsedRealtime).
            val left = rest - (SystemClock.elapsedRealtime() - wishCardParm._updateFireDataTime)
            handler.postDelayed(countdownRunnable, if (left > 0) left else 0L)
        }
    }

    private fun showPage(position: Int, rebind: Boolean) {
        val h = holder ?: return
        val page = pages.getOrNull(position)
        val changed = position != pageIndex
        pageIndex = position
        h.getView<WishIndicatorView>(R.id.wish_card_indicator)?.setTotalAndIndex(pages.size, position)
        stopVideo()
        val pic = h.getView<ImageView>(R.id.wish_card_pic)
        h.setVisible(R.id.wish_card_permission, page?.pageType == WishCardPageItem.PageType.PERMISSION)
        h.setVisible(R.id.wish_card_no_photo, page?.pageType == WishCardPageItem.PageType.NO_PHOTO)
        if (pic != null) {
            val image = page?.userImage
            // A burn-after-reading photo stays covered until pressed.
            if (page == null || page.pageType != WishCardPageItem.PageType.NORMAL || image?.fire == true) {
                pic.setImageDrawable(null)
            } else {
                Glide.with(pic).load(page.title).into(pic)
            }
        }
        if (page?.subtitle != null && page.pageType == WishCardPageItem.PageType.NORMAL) {
            playVideo(page)
        }
        if (changed || rebind) {
            listener?.onPageChanged(position, position < pages.size - 1)
        }
    }

    private fun playVideo(page: WishCardPageItem) {
        val video = holder?.getView<SugarVideoView>(R.id.wish_card_video) ?: return
        video.visibility = View.VISIBLE
        val source = SugarVideoView.VideoDataSource(page.title, page.subtitle!!,
                page.count?.toFloat() ?: 0f, page.total?.toFloat() ?: 0f)
        source.mute = muted
        source.loop = true
        video.setDataSource(source)
        if (resumed) video.startPlayback()
    }

    private fun stopVideo() {
        val video = holder?.getView<SugarVideoView>(R.id.wish_card_video) ?: return
        totalWatchTime += video.release()
        video.visibility = View.GONE
    }

    private fun toggleFire(pressed: Boolean) {
        val page = pages.getOrNull(pageIndex) ?: return
        val image = page.userImage
        if (image?.fire != true) return
        val pic = holder?.getView<ImageView>(R.id.wish_card_pic)
        WishCardHelper.toggleViewVisibility(pressed, hiddenViews, holder?.itemView as? ViewGroup)
        if (pressed) {
            firedOnce = true
            fireStart = SystemClock.elapsedRealtime()
            if (pic != null) Glide.with(pic).load(page.title).into(pic)
            stateCallback?.invoke("fire")
        } else {
            accumulatedFireTime += SystemClock.elapsedRealtime() - fireStart
            fireStart = 0L
            pic?.setImageDrawable(null)
            stateCallback?.invoke("normal")
        }
        listener?.onFireToggled(pressed)
    }

    fun setVideoMuted(mute: Boolean) {
        muted = mute
        holder?.getView<SugarVideoView>(R.id.wish_card_video)?.setMute(mute)
    }

    fun onResume() {
        resumed = true
        val video = holder?.getView<SugarVideoView>(R.id.wish_card_video)
        if (video != null && video.visibility == View.VISIBLE) video.startPlayback()
    }

    fun onPause() {
        resumed = false
        val video = holder?.getView<SugarVideoView>(R.id.wish_card_video)
        if (video != null && video.visibility == View.VISIBLE) {
            video.pausePlayback()
        }
    }
}
