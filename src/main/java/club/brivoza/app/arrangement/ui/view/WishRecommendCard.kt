/*
 * Binds one recommendation item to a card view and drives its clicks and animations. bind inflates
 * one of three layouts chosen by itemType and calls bindContent, which for type 0 builds a
 * WishCardParm from the item, creates a WishCardPresenter on fl_like_card, relays its listener
 * events outward and loads page 0; types 1 and 2 only set a text and click targets. Lifecycle
 * calls such as resume, pause, stop and release delegate to that presenter, so attachCallbacks and
 * the stats methods do nothing until a type 0 bindContent has run. Views are looked up through a
 * cache keyed by ID, and click-count changes swap the stamp icon and play a stamp pop and a card
 * pulse.
 */
package club.brivoza.app.arrangement.ui.view

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import club.brivoza.app.R
import club.brivoza.app.arrangement.WishCardPresenter
import club.brivoza.app.arrangement.model.entity.SWishRecommendItemVO
import club.brivoza.app.common.model.entity.SUserImageVO
import club.brivoza.app.arrangement.ui.fragment.my.WishCardParm
import club.brivoza.app.recommend.model.entity.MomentPicForWishBO
import com.growingio.android.sdk.autoburry.VdsAgent
import com.growingio.android.sdk.instrumentation.Instrumented

/*
 * <p> 心愿推荐卡片，处理卡片的绑定、点击和动画
 */
class WishRecommendCard {
    /**
     * Inflated only on the first bind; later bind calls reuse it whatever their itemType.
     */
    private var rootView: View? = null
    private var item: SWishRecommendItemVO? = null
    var onItemChildClickListener: OnItemChildClickListener? = null
    var cardListener: WishCardPresenter.WishCardListener? = null
    private var itemType = 0
    var presenter: WishCardPresenter? = null
        private set
    var onResultCallback: ((r: Boolean) -> Unit)? = null
    var onStateCallback: ((s: String) -> Unit)? = null
    var onCompleteCallback: (() -> Unit)? = null
    private var stampAnimator: AnimatorSet? = null
    private var cardAnimator: AnimatorSet? = null

    /**
     * A null lookup result is stored but still counts as a miss, so findView queries rootView
     * again for that ID next time.
     */
    private val viewCache = SparseArray<View?>()

    fun bind(context: Context, data: SWishRecommendItemVO) {
        item = data
        // 0 is the like card, 1 the hand-raise count and 2 the wish tip; any other value inflates
        // with layoutRes 0.
        itemType = item!!.itemType
        var layoutRes = 0
        // 0：喜欢卡片，1：举手统计，2：心愿提示
        when (itemType) {
            0 -> layoutRes = R.layout.item_wish_recommend_like_card
            1 -> layoutRes = R.layout.item_wish_recommend_like_card_chat
            2 -> layoutRes = R.layout.item_wish_recommend_like_card_wish_tips
        }
        if (rootView == null) {
            rootView = LayoutInflater.from(context).inflate(layoutRes, null)
        }

        bindContent()
    }
    
    /**
     * Passes the callback values held right now; assigning new ones later reaches the presenter
     * only if this is called again.
     */
    fun attachCallbacks() {
        presenter?.setOnStateCallback(onStateCallback)
        presenter?.setOnCountdownEnd(onCompleteCallback)
    }

    /**
     * True only when a presenter exists and reports it has fired at least once.
     */
    fun isPlaying(): Boolean = presenter?.hasFiredOnce() == true

    fun pause() {
        presenter?.onPause()
    }

    fun getClickCount(): Int = presenter?.getPageCount() ?: 0

    /**
     * Copies watch time, fire time and flip count from the presenter into the item, which release
     * keeps while it drops the presenter.
     */
    fun syncStatsToItem() {
        presenter?.let { p ->
            item?.checkVideoTime = p.totalWatchTime
            item?.checkFireTime = p.accumulatedFireTime
            item?.changePhotoCount = p.flipCount
        }
    }

    fun bindContent() {
        when (itemType) {
            0 -> {
                findView<View>(R.id.cl_card_content)?.setLayerType(View.LAYER_TYPE_HARDWARE, null)

                item?.let { i ->
                    val picUrls = if (i.useAlias) i.anonymousAlbums else i.userPics
                    // Anonymous albums are used when useAlias is set, otherwise the user's
                    // pictures; if that list is not an ArrayList, the safe cast passes null for
                    // userPicUrls.
                    val wishCardParm = WishCardParm(
        /*useSystemIcon = */i.useSystemIcon,
        /*genderIcon = */i.icon,
        /*vipIconGif = */i.iconGif,
        /*avatarPendant = */i.iconVideo,
        /*hasApplyWish = */i.useWish,
        /*hasViewPermission = */i.hasViewPermission(),
        /*applyState = */i.applyState,
        /*age = */i.age,
        /*lastActiveTime = */i.activeTime,
        /*useAlias = */i.useAlias,
        /*isGirl = */i.isFemale(),
        /*followCount = */i.followCount,
        /*isHotUser = */i.hot,
        /*circleLikeCount = */0,
        /*distance = */i.distance,
        /*aliasName = */i.getShowName(),
        /*momentPraiseCount = */i.momentPraiseCount,
        /*gender = */i.genderStr(),
        /*hasApplyTruth = */i.hasApplyTruth,
        /*wishFireRestTime = */i.wishFireRestTime,
        /*userPicUrls = */picUrls as? ArrayList<SUserImageVO>,
        /*wishDoodles = */i.wishDoodles,
        /*certMod = */i.certMode,
        /*userId = */i.userId ?: "",
        /*updateTime = */i._updateFireDataTime,
        /*momentPageData = */i.momentAlbums as List<MomentPicForWishBO>?,
        /*height = */i.height,
        /*weight = */i.weight,
        /*area = */i.activeLocation,
        /*occupation = */i.career,
        /*school = */i.userSchool,
        /*groups = */i.labels
                    )

                    // Each type 0 bindContent makes a new presenter, replacing any earlier one.
                    presenter = WishCardPresenter(wishCardParm)

                    val container = findView<FrameLayout>(R.id.fl_like_card)
                    if (container != null) {
                        presenter?.bindView(container)
                    }

                    presenter?.setListener(object : WishCardPresenter.WishCardListener {
                        override fun onPageSwitchCancelled() {
                            cardListener?.onPageSwitchCancelled()
                        }

                        override fun onPageChanged(page: Int, hasNext: Boolean) {
                            cardListener?.onPageChanged(page, hasNext)
                        }

                        override fun onFireToggled(fired: Boolean) {
                            // A fire toggle reaches onResultCallback first and then cardListener.
                            onResultCallback?.invoke(fired)
                            cardListener?.onFireToggled(fired)
                        }
                    })
                    presenter?.loadUserInfo(0)
                }

                // IDs missing from the inflated layout are skipped by setClickListener.
                setClickListener(R.id.fl_like_card)
                setClickListener(R.id.cl_card_user_info)
                setClickListener(R.id.ll_card_wish_intro)
                setClickListener(R.id.wish_recommend_main_match_icon)
                setClickListener(R.id.ll_like_card_tip_all)
                setClickListener(R.id.wish_recommend_tip_to_match_update_wish)
            }
            1 -> {
                // Shows the count from item.todayFollowCount inside a fixed sentence.
                findView<TextView>(R.id.tv_wish_card_chat_count)?.text = "今天已举手${item?.todayFollowCount}个愿望了"
                setClickListener(R.id.tv_wish_card_look_my_handup)
            }
            2 -> {
                setClickListener(R.id.tv_wish_card_wish_edit)
            }
        }
    }

    fun resume() {
        presenter?.onResume()
    }

    /**
     * Does the same as pause: both call presenter.onPause.
     */
    fun stop() {
        presenter?.onPause()
    }

    /**
     * Forces the view clickable, reports the click to the GrowingIO agent, then hands the view and
     * the bound item to onItemChildClickListener.
     */
    fun setClickListener(id: Int) {
        val view: View? = findView(id)
        if (view != null) {
            if (!view.isClickable) {
                view.isClickable = true
            }
            view.setOnClickListener(object : View.OnClickListener {
                @Instrumented
                override fun onClick(v: View) {
                    VdsAgent.onClick(this, v)
                    onItemChildClickListener?.onChildClick(v, item)
                }
            })
        }
    }

    /**
     * The cast is unchecked, so asking for the wrong view type only fails where the caller uses
     * the result.
     */
    fun <T : View?> findView(id: Int): T? {
        var v = viewCache[id]
        if (v == null) {
            v = rootView?.findViewById(id)
            viewCache.put(id, v)
        }
        return v as T?
    }

    /**
     * rootView and item stay set, so getRootView and getItem still return them afterwards.
     */
    fun release() {
        viewCache.clear()
        cardListener = null
        onItemChildClickListener = null

        presenter?.cancelCountdown()
        presenter = null

        onCompleteCallback = null
        onResultCallback = null
        onStateCallback = null
    }

    fun getRootView(): View? = rootView

    fun getItem(): SWishRecommendItemVO? = item

    fun setChecked(checked: Boolean) {
        presenter?.setVideoMuted(checked)
    }

    /**
     * Both setters write to the item and to the presenter's WishCardParm so the two stay in step.
     */
    fun setApplyState(s: String) {
        item?.applyState = s
        presenter?.wishCardParm?.applyState = s
    }

    fun setHasApplyTruth(hasTruth: Boolean) {
        item?.hasApplyTruth = hasTruth
        presenter?.wishCardParm?.hasApplyTruth = hasTruth
    }

    /**
     * Hides the stamp; the next onClickCountChanged fades it back in.
     */
    fun resetAnimations() {
        stampAnimator?.cancel()
        cardAnimator?.cancel()
        val stamp = findView<View>(R.id.wish_recommend_stamp)
        stamp?.alpha = 0f
    }

    /**
     * Counts pick a tier: 4 gives the once icon, 14 grade one, 40 grade three, and 45 or more the
     * top icon.
     */
    private fun updateStamp(count: Int) {
        val iconRes = when {
            count < 5 -> R.drawable.img_click_once_26px
            count < 15 -> R.drawable.img_click_gradeone_26px
            count < 35 -> R.drawable.img_click_gradetwo_26px
            count < 45 -> R.drawable.img_click_gradethird_26px
            else -> R.drawable.img_click_gradetop_fire34pt
        }
        findView<ImageView>(R.id.stamp_icon)?.setImageResource(iconRes)
        findView<TextView>(R.id.like_card_click_count)?.text = count.toString()
    }

    fun onClickCountChanged(count: Int) {
        val stamp = findView<View>(R.id.wish_recommend_stamp)
        updateStamp(count)

        // The animations are posted to the stamp view, so the card size is measured before the
        // pivot is read; if the stamp is missing, neither animation runs.
        stamp?.post {
            // Each animator is built once and reused on later calls.
            if (stampAnimator == null) {
                stampAnimator = AnimatorSet().apply {
                    val sX = ObjectAnimator.ofFloat(stamp, "scaleX", 1.1f, 1f)
                    val sY = ObjectAnimator.ofFloat(stamp, "scaleY", 1.1f, 1f)
                    val alpha = ObjectAnimator.ofFloat(stamp, "alpha", 0f, 1f)
                    duration = 100
                    playTogether(sX, sY, alpha)
                }
            }
            stampAnimator?.start()

            // 脉冲动画
            val v = rootView
            if (v != null) {
                if (cardAnimator == null) {
                    cardAnimator = AnimatorSet().apply {
                        // The pivot is fixed at the card's center at creation, from the card size
                        // at that moment.
                        v.pivotX = v.width / 2f
                        v.pivotY = v.height / 2f
                        val sX = ObjectAnimator.ofFloat(v, "scaleX", 1f, 0.95f, 1f)
                        val sY = ObjectAnimator.ofFloat(v, "scaleY", 1f, 0.95f, 1f)
                        playTogether(sX, sY)
                        duration = 200
                        // The pulse starts 80ms in, before the 100ms stamp pop has finished.
                        startDelay = 80
                    }
                }
                cardAnimator?.start()
            }
        }
    }

    /**
     * Gets the clicked child view and the bound item, which is null if nothing was bound.
     */
    interface OnItemChildClickListener {
        fun onChildClick(view: View, data: SWishRecommendItemVO?)
    }
}
