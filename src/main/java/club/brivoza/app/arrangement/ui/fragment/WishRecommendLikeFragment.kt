/*
 * Shows a stack of recommended wish and user cards in a SugarDragView, pages them in from the
 * repository by offset, and turns each swipe into a hands-up request, a recommendation record and
 * tracking events. SwipeListener receives the drag view's callbacks. Each swipe increments
 * pendingRecords, and onItemAction then posts the record from a main-thread coroutine; when that
 * call finishes, the counter drops and refreshCardState fetches the next page only if the stack is
 * empty. The loading flag keeps fetches from overlapping, and retryPending, set by a failed fetch,
 * makes the next removed regular card schedule a retry. CardClickHandler routes taps inside a
 * card, and ConfirmClickHandler runs the report flow.
 */
package club.brivoza.app.arrangement.ui.fragment

import android.text.TextUtils
import android.os.Bundle
import club.brivoza.app.arrangement.WishCardHelper
import club.brivoza.app.arrangement.adapter.WishGenderPrefs
import club.brivoza.app.arrangement.model.entity.SWishFollowVO
import club.brivoza.app.arrangement.model.request.PostWishRecommendRecord
import club.brivoza.app.arrangement.model.result.SWishRecommendVO
import club.brivoza.app.arrangement.ui.view.WishRecommendCard
import club.brivoza.app.user.UserModule
import club.brivoza.app.usercenter.model.entity.EnterPathEnum
import com.brilevia.sugar5.widget.ClickBar
import android.view.View
import android.widget.FrameLayout

import club.brivoza.app.R
import club.brivoza.app.arrangement.ArrangementModule
import club.brivoza.app.arrangement.model.entity.JoinTypesEnum
import club.brivoza.app.arrangement.model.entity.SWishRecommendItemVO
import club.brivoza.app.arrangement.ui.listener.WishRecommendListener
import club.brivoza.app.arrangement.ui.view.SugarDragView
import club.brivoza.app.common.tracking.EventNames
import club.brivoza.app.common.tracking.GrowingTracker
import club.brivoza.app.common.tracking.ParamKeys
import club.brivoza.app.common.ui.activity.VerticalTwoButtonDialogActivity
import club.brivoza.app.utils.ConfirmDialog
import club.brivoza.app.utils.isNotEmpty
import club.brivoza.app.utils.isNotEmptyList
import club.brivoza.app.utils.loadAsync
import club.brivoza.app.utils.then
import com.ch.base.net.ApiCallback
import com.ch.base.net.APIStatus
import com.ch.base.net.result.CommonResult
import com.ch.chui.ui.fragment.BaseFragment

import com.growingio.android.sdk.autoburry.VdsAgent
import com.orhanobut.hawk.Hawk

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * All state is held in plain fields that the nested listeners read and write through their
 * fragment reference. Every view lookup goes through view?, so a call made after the view is gone
 * changes nothing on screen.
 */
class WishRecommendLikeFragment : BaseFragment() {

    /** 已划过的愿望卡数 */
    var currentIndex = 0
    /** 举手时记下的 currentIndex，-1 表示没有 */
    var lastPosition = -1
    /**
     * Hidden when a drag starts and when a dragged card ends its swipe; released and set to null
     * after each removed card.
     */
    var clickBar: ClickBar? = null
    /**
     * The paging cursor sent with each fetch. It is replaced by the server's value only when that
     * value is zero or more, so a negative value keeps the old cursor.
     */
    private var offset = 0
    /**
     * Guards loadRecommend: it is true from the start of a request until onFinish, so a second
     * call in that window returns without fetching.
     */
    private var loading = false
    /**
     * Set when a fetch fails and cleared by a success or by resetSwipeState. While it is set, the
     * next removed regular card triggers a delayed refetch.
     */
    private var retryPending = false
    private var swipeCount = 0
    private var exposed = false
    /**
     * True from onDragReset until onSwipeEnd or resetAnimation. setAutoScroll locks the drag view
     * only while this is true.
     */
    private var animating = false
    /**
     * Counts swipes whose record request has not finished. It is incremented in onItemSwiped
     * before the record is posted and decremented in that request's onFinish.
     */
    private var pendingRecords = 0

    override fun getLayoutId(): Int = R.layout.fragment_wish_recommend_like

    /**
     * Wires the drag view's swipe and child-click callbacks to nested handlers that each keep this
     * fragment.
     */
    override fun initView(rootView: View) {
        val drag = rootView.findViewById<SugarDragView>(R.id.sdv_content)
        drag.swipeCallback = SwipeListener(this)
        drag.onItemChildClickListener = CardClickHandler(this)
    }

    override fun bindListeners() {
    }

    /**
     * The first page is requested with offset 0, the field's initial value.
     */
    override fun initData(rootView: View, savedInstanceState: Bundle?) {
        loadRecommend()
    }

    /**
     * Looked up on every call. It is null once the fragment's view is gone, and callers' ?. chains
     * then skip their work.
     */
    private fun dragView(): SugarDragView? = view?.findViewById(R.id.sdv_content)

    /** 拉取推荐心愿；没有可看的卡片时显示空状态 */
    private fun loadRecommend() {
        if (loading) return
        loading = true
        // The gender filter is read from WishGenderPrefs at the moment of each request.
        ArrangementModule.repository.getWishRecommend(offset, WishGenderPrefs.wishGender, object : ApiCallback<SWishRecommendVO>() {
            override fun onSuccess(result: SWishRecommendVO?) {
                retryPending = false
                // Example: a result offset of 20 becomes the cursor for the next call, while -1
                // leaves the cursor unchanged so the same offset is asked for again.
                if (result != null && result.offset >= 0) offset = result.offset
                val items = result?.items
                // An empty page shows the empty state only when no card is left on top, so cards
                // already dealt stay visible.
                if (items.isNullOrEmpty()) {
                    if (dragView()?.getTopItem() == null) showEmptyState()
                } else {
                    view?.findViewById<View>(R.id.tv_wish_recommend_empty)?.visibility = View.GONE
                    dragView()?.mergeItems(items)
                }
            }

            override fun onFailed(status: APIStatus?) {
                // A failure only marks a retry and shows the message; the retry itself waits for
                // the next removed regular card.
                retryPending = true
                status?.message?.let { showToast(it) }
            }

            override fun onFinish() {
                // Runs after success or failure, releasing the guard for the next fetch.
                loading = false
            }
        })
    }

    /** 右滑感兴趣：愿望卡举手；并记录本次推荐操作 */
    fun onItemAction(like: Boolean, item: SWishRecommendItemVO, takeTime: String) {
        val repository = ArrangementModule.repository
        // A hands-up is sent only for a liked wish card whose join types include follow. In that
        // case the current wish count is saved in lastPosition.
        if (like && item.useWish && item.joinTypes?.contains(JoinTypesEnum.follow) == true) {
            lastPosition = currentIndex
            // An item without an id is followed with an empty id.
            repository.putWishFollow(true, item.id ?: "", 1, object : ApiCallback<SWishFollowVO>() {
                override fun onFailed(status: APIStatus?) {
                    status?.message?.let { showToast(it) }
                }
            })
        }
        // The action is sent as "like" or "pass", depending on the swipe direction.
        val record = PostWishRecommendRecord(item.isLikedRecommend, 1, if (like) "like" else "pass", item.useWish, item.userId, item.id)
        record.changePhotoCount = item.changePhotoCount
        // Check times are stored in milliseconds and sent as seconds: 2500 becomes 2.5f.
        record.checkFireTime = item.checkFireTime / 1000f
        record.checkVideoTime = item.checkVideoTime / 1000f
        // takeTime must be numeric text, because toFloat throws NumberFormatException otherwise.
        record.duration = takeTime.toFloat()
        // the next deck is asked for once the server holds this swipe, or it deals this card again
        repository.postWishRecommendRecord(record, object : ApiCallback<CommonResult>() {
            // With two swipes outstanding, the first onFinish leaves pendingRecords at 1. Each
            // finish still calls refreshCardState, which fetches only when the stack is empty.
            override fun onFinish() {
                pendingRecords--
                refreshCardState()
            }
        })
    }

    /** 卡片停下后，队列空了就拉下一页 */
    fun refreshCardState() {
        // Any fetch started here is still subject to the loading guard.
        if (dragView()?.getTopItem() == null) loadRecommend()
    }

    fun showEmptyState() {
        // The empty text is shown only when no card is on top; otherwise this call does nothing.
        if (dragView()?.getTopItem() == null) {
            view?.findViewById<View>(R.id.tv_wish_recommend_empty)?.visibility = View.VISIBLE
        }
    }

    fun isRetryPending(): Boolean = retryPending

    fun hideSwipeTips() {
        view?.findViewById<View>(R.id.tv_wish_recommend_swipe_tips)?.visibility = View.GONE
    }

    fun updateSwipeFlag(closedByHands: Boolean) {
        // Only true is ever stored, so once the tips are closed by hand a later call with false
        // leaves the flag set.
        if (closedByHands) Hawk.put("SPKeys_SP_WISH_SWIPE_TIPS_CLOSED", true)
    }

    fun resetSwipeState() {
        // Clears the failure mark before fetching. A fetch already in flight still blocks this
        // call through the loading guard.
        retryPending = false
        loadRecommend()
    }

    fun setCardShowing(showing: Boolean) {
        // true hides the empty text and false shows it, whatever the stack holds.
        view?.findViewById<View>(R.id.tv_wish_recommend_empty)?.visibility = if (showing) View.GONE else View.VISIBLE
    }

    fun updateSwipeCount() {
        swipeCount++
    }

    fun setExposed(enabled: Boolean) {
        exposed = enabled
    }

    fun setAutoScroll(enabled: Boolean) {
        // Locks only when auto-scroll is disabled while a card is animating. enabled=false with
        // animating=true locks the view; every other combination unlocks it.
        dragView()?.locked = !enabled && animating
    }

    fun toggleHandsUp(state: Boolean) {
        view?.findViewById<View>(R.id.layout_wish_fire)?.visibility = if (state) View.VISIBLE else View.GONE
    }

    fun toggleSwipeLeft(state: Boolean) {
        view?.findViewById<View>(R.id.tv_wish_recommend_swipe_tips)?.visibility = if (state) View.VISIBLE else View.GONE
    }

    /**
     * Has the same effect as toggleSwipeLeft. The dialog that acknowledges a report calls it with
     * false to hide the swipe tips.
     */
    fun updateSwipeLeft(state: Boolean) {
        toggleSwipeLeft(state)
    }

    fun setAnimating(boolean: Boolean) {
        animating = boolean
    }

    /** A drag of the top card began: the card beneath it is loaded, to come on top once this one is swiped away. */
    fun resetDrag() {
        clickBar?.hide()
        dragView()?.markDismissed()
    }

    fun resetAnimation() {
        // Clears animating first, so that later setAutoScroll calls no longer lock the view, then
        // shifts the lower cards.
        animating = false
        dragView()?.shiftBottomViews()
    }

    /**
     * Clicks inside a card: the wish opens its detail, the user part the profile (anonymous card
     * for an alias), the tip cards my hands-up list or the wish editor; the match icon reports.
     */
    private class CardClickHandler(private val fragment: WishRecommendLikeFragment) : WishRecommendCard.OnItemChildClickListener {
        override fun onChildClick(view: View, data: SWishRecommendItemVO?) {
            // Nothing happens when the fragment is not attached to an activity.
            val activity = fragment.activity ?: return
            when (view.id) {
                R.id.ll_card_wish_intro -> ArrangementModule.navigator.openWishDetail(activity, data?.userId)
                // Nothing opens when the card has no user id; useAlias chooses between the
                // anonymous card and the user detail.
                R.id.cl_card_user_info -> data?.userId?.let {
                    if (data.useAlias) {
                        ArrangementModule.navigator.openAnonymousCard(activity, it, null, null, null, 3)
                    } else {
                        UserModule.sharedFlow().openUserDetailWithWish(activity, it, 1, data.wish, EnterPathEnum.other)
                    }
                }
                R.id.tv_wish_card_look_my_handup -> WishCardHelper.openMyHandsUp(activity)
                R.id.tv_wish_card_wish_edit, R.id.wish_recommend_tip_to_match_update_wish -> ArrangementModule.navigator.openMakeWish(activity)
                // A report first asks for confirmation, and only the "确定" choice in
                // ConfirmClickHandler sends it.
                R.id.wish_recommend_main_match_icon -> data?.let {
                    VerticalTwoButtonDialogActivity.show(activity, "举报", "确定举报这个愿望吗？", arrayListOf("确定"), confirmCallback = ConfirmClickHandler(fragment, it))
                }
            }
        }
    }

    companion object {
        /** 首页心愿标签里的推荐页 */
        fun isFromHome(): WishRecommendLikeFragment = WishRecommendLikeFragment()
    }

    /**
     * Handles the report confirmation dialog: on "确定" the item is reported.
     */
    class ConfirmClickHandler(private val fragment: WishRecommendLikeFragment, private val item: SWishRecommendItemVO) : (Boolean?, String?) -> Unit {
        /**
         * The Boolean argument is ignored, and any label other than "确定" does nothing.
         */
        override fun invoke(_result: Boolean?, clickItem: String?) {
            when (clickItem) {
                "确定" -> {
                    // onFragmentShow before the request and onFragmentHide in its onFinish bracket
                    // the report call.
                    fragment.onFragmentShow()

                    val ctrl = ArrangementModule.repository
                    ctrl.reportWish(item.id ?: "", callback = object : ApiCallback<CommonResult>() {
                        override fun onSuccess(result: CommonResult?) {
                            super.onSuccess(result)

                            // On success, a second dialog without a cancel button acknowledges the
                            // report, and its confirm hides the swipe tips.
                            VerticalTwoButtonDialogActivity.show(fragment.activity, "举报已提交", "感谢你的举报，我们会认真核实情况，维护SUGAR的社交环境。", arrayListOf("知道了"), hasCancel = false, confirmCallback = { _: Boolean?, _: String? ->
                                fragment.updateSwipeLeft(false)
                            })
                        }

                        override fun onFailed(apiStatus: APIStatus?) {
                            super.onFailed(apiStatus)
                            apiStatus?.let {
                                fragment.showToast(it.message)
                            }
                        }

                        override fun onFinish() {
                            super.onFinish()
                            fragment.onFragmentHide()
                        }
                    })
                }
                else -> {
                }
            }
        }
    }

    /**
     * Suspends for 100 ms and has no other effect.
     */
    private suspend fun clickOverDelay() {
        delay(100)
    }

    /**
     * Receives the drag view's events for this fragment and reads and writes the fragment's
     * private counters directly.
     */
    private class SwipeListener(private val fragment: WishRecommendLikeFragment) : WishRecommendListener {
        override fun onStackEmpty() {
            // Fetches here only when no record is pending. Otherwise the last record's onFinish
            // does the refresh, so the next page never comes before the server holds every swipe.
            if (fragment.pendingRecords == 0) fragment.refreshCardState()
        }

        override fun onItemSwiped(
                likeValue: Boolean,
                item: SWishRecommendItemVO
        ) {
            // Computed once, so the tracking event and the posted record carry the same text.
            val takeTimeStr = item.takeTimeStr()

            GrowingTracker.newEventBuilder(EventNames.RECOMMEND_CARD_SWIPE)
                    .addProperty(ParamKeys.RECOMMEND_TYPE, if (item.isLikedRecommend) "受欢迎推荐" else "常规推荐")
                    .addProperty(ParamKeys.SWIPE_CHOICE, if (likeValue) "感兴趣" else "下一个")
                    .addProperty(ParamKeys.takeTime, takeTimeStr)
                    .track2()
            // Incremented synchronously, before onItemAction runs in the launched coroutine, so
            // any check of pendingRecords in between already counts this swipe.
            fragment.pendingRecords++
            GlobalScope.launch(Dispatchers.Main) {
                fragment.onItemAction(likeValue, item, takeTimeStr)
            }
        }

        override fun recordTakeTime(item: SWishRecommendItemVO) {
            // Stamps the item with the current wall-clock time in milliseconds.
            item.takeTime = System.currentTimeMillis()
        }

        /**
         * Example: null, empty or "不显示" give "否", and any other text such as "5km" gives "是".
         */
        private fun toYesNo(value: String?): String {
            return if (value.isNotEmpty() && value != "不显示") "是" else "否"
        }

        override fun onItemRemoved(item: SWishRecommendItemVO) {
            // Returns early when the view or the drag view is gone, so the !! lookups below run
            // only while the view exists.
            fragment.view?.findViewById<SugarDragView>(R.id.sdv_content) ?: return
            
            var cardType = ""
            var wishcardButton = ""
            // Hides the hands-up overlay and reports the visibility change to VdsAgent.
            fragment.view?.findViewById<FrameLayout>(R.id.layout_wish_fire)?.let {
                it.visibility = View.GONE
                VdsAgent.onSetViewVisibility(it, View.GONE)
            }
            // Branches on the type of the new top item: 0 is a regular card, and 1 and 2 are the
            // two tip cards named by cardType.
            when (fragment.view?.findViewById<SugarDragView>(R.id.sdv_content)!!.getTopItemType()) {
                0 -> {
                    cardType = if (item.useWish) "愿望卡片" else "用户卡片"
                    if (item.useWish) {
                        // currentIndex counts only wish cards.
                        fragment.currentIndex += 1
                    }
                    // Example: a hands-up at currentIndex 4 sets lastPosition to 4. When
                    // currentIndex reaches 6, the empty state is tried, lastPosition returns to -1
                    // and the flag is stored.
                    if (fragment.lastPosition != -1 && fragment.currentIndex - fragment.lastPosition >= 2) {
                        fragment.showEmptyState()
                        fragment.lastPosition = -1
                        Hawk.put("SPKeys_SP_WISH_HANDS_UP_TWICE_2", true)
                    }

                    GrowingTracker.newEventBuilder(EventNames.RECOMMEND_CARD_PROFILE)
                            .setTargetSex(item.isFemale())
                            .addProperty(ParamKeys.AGE, item.age)
                            .addProperty(ParamKeys.CUSTOM_AVATAR, if (item.useSystemIcon) "否" else "是")
                            .addProperty(ParamKeys.VIEW_PRIVACY, if (item.viewPrivacy == true) "是" else "否")
                            .addProperty(ParamKeys.PHOTO_COUNT, item.userPics?.size?.toString() ?: "0")
                            .addProperty(ParamKeys.HAS_DOODLE, if (item.wishDoodles.orEmpty().isNotEmpty()) "是" else "否")
                            .addProperty(ParamKeys.HAS_DISTANCE, toYesNo(item.distance))
                            .addProperty(ParamKeys.HAS_WEIGHT, toYesNo(item.weight))
                            .addProperty(ParamKeys.HAS_HEIGHT, toYesNo(item.height))
                            .addProperty(ParamKeys.HAS_ACTIVE_LOCATION, toYesNo(item.activeLocation))
                            .addProperty(ParamKeys.HAS_SCHOOL, toYesNo(item.userSchool))
                            .addProperty(ParamKeys.HAS_CAREER, toYesNo(item.career))
                            .addProperty(ParamKeys.HAS_LABELS, if (!item.labels.isNullOrEmpty()) "是" else "否")
                            .track2()

                    if (item.joinTypes.isNotEmptyList()) {
                        item.joinTypes?.let {
                            // With exactly one join type that is not chat, the button is "举手";
                            // with more than one, or with chat alone, it is "私聊".
                            wishcardButton = if (it.size <= 1 && it[0] != JoinTypesEnum.chat) "举手" else "私聊"
                        }
                    }
                    // After a failed fetch, the swipe tips are hidden 300 ms later, the closed
                    // flag is saved and the fetch is retried through resetSwipeState. Otherwise,
                    // the empty text is hidden.
                    if (fragment.isRetryPending()) {
                        loadAsync {
                            delay(300)
                        } then {
                            fragment.hideSwipeTips()
                            fragment.updateSwipeFlag(closedByHands = true)
                            fragment.resetSwipeState()
                        }
                    } else {
                        fragment.setCardShowing(true)
                    }
                }
                1 -> {
                    cardType = "举手30次卡片"
                }
                2 -> {
                    cardType = "提示去许愿卡片"
                }
            }
            // Counts the swipe when the top is a tip card or the removed item is not a wish.
            if (fragment.view?.findViewById<SugarDragView>(R.id.sdv_content)!!.getTopItemType() != 0 || !item.useWish) {
                fragment.updateSwipeCount()
            }
            // Example: a user card logs card_type with the recommend type, and a wish card with a
            // button also adds wishcard_button. Tip cards, and wish cards without join types, log
            // card_type alone.
            if (!TextUtils.isEmpty(cardType)) {
                if (cardType == "用户卡片") {
                    GrowingTracker.newEventBuilder(EventNames.CARD_SHOW)
                        .addProperty("card_type", cardType)
                        .addProperty(ParamKeys.RECOMMEND_TYPE, if (item.isLikedRecommend) "受欢迎推荐" else "常规推荐")
                        .track2()
                } else {
                    if (wishcardButton.isNotEmpty()) {
                        GrowingTracker.newEventBuilder(EventNames.CARD_SHOW)
                            .addProperty("wishcard_button", wishcardButton)
                            .addProperty("card_type", cardType)
                            .addProperty(ParamKeys.RECOMMEND_TYPE, if (item.isLikedRecommend) "受欢迎推荐" else "常规推荐")
                            .track2()
                    } else {
                        GrowingTracker.newEventBuilder(EventNames.CARD_SHOW)
                            .addProperty("card_type", cardType)
                            .track2()
                    }
                }
            }

            // Cleanup: exposure is turned off, and auto-scroll is enabled so setAutoScroll unlocks
            // the view. The click bar is then released and dropped.
            fragment.setExposed(false)
            fragment.setAutoScroll(enabled = true)
            fragment.clickBar?.release()
            fragment.clickBar = null
        }

        override fun onDragReset() {
            // When a drag starts, the overlays are hidden and animating and exposed are turned on
            // before resetDrag marks the top card. The empty text appears only if no card is on
            // top, and the lower views shift.
            fragment.toggleHandsUp(state = false)
            fragment.toggleSwipeLeft(state = false)
            fragment.setAnimating(boolean = true)
            fragment.setExposed(enabled = true)
            fragment.resetDrag()
            fragment.showEmptyState()
            fragment.view?.findViewById<SugarDragView>(R.id.sdv_content)?.shiftBottomViews()
        }

        override fun onSwipeEnd
                    (isDragging: Boolean, progressX: Int, progressY: Int) {
            // animating is cleared first, so the setAutoScroll(false) call below computes locked =
            // false.
            fragment.setAnimating(boolean = false)
            if (isDragging) {
                fragment.setAutoScroll(enabled = false)
                // Direction is tracked only for regular cards: progressX above 0 counts as right,
                // and 0 or less as left. Left events also carry the target sex.
                if (fragment.view?.findViewById<SugarDragView>(R.id.sdv_content)?.getTopItemType() == 0) {
                    (fragment.view?.findViewById<SugarDragView>(R.id.sdv_content)!!.getDraggedItem()!!).let {
                        (if (it.useWish) {
                            if (progressX > 0) {
                                GrowingTracker.newEventBuilder(EventNames.WISH_CARD_SWIPE_RIGHT)
                            } else {
                                GrowingTracker.newEventBuilder(EventNames.WISH_CARD_SWIPE_LEFT).setTargetSex(it.isFemale())
                            }
                        } else {
                            if (progressX > 0) {
                                GrowingTracker.newEventBuilder(EventNames.USER_CARD_SWIPE_RIGHT)
                            } else {
                                GrowingTracker.newEventBuilder(EventNames.USER_CARD_SWIPE_LEFT).setTargetSex(it.isFemale())
                            }
                        })
                            .addProperty(ParamKeys.RECOMMEND_TYPE, if (it.isLikedRecommend) "受欢迎推荐" else "常规推荐")
                            .track2()
                    }
                }
                // Counts a swipe unless the next card is a regular card whose useWish is not
                // false.
                if (!(fragment.view?.findViewById<SugarDragView>(R.id.sdv_content)?.peekNextItem()?.itemType == 0 && fragment.view?.findViewById<SugarDragView>(R.id.sdv_content)?.peekNextItem()?.useWish != false)) {
                    GlobalScope.launch(Dispatchers.Main) {
                        fragment.updateSwipeCount()
                    }
                }
                GlobalScope.launch(Dispatchers.Main) {
                    fragment.clickBar?.hide()
                }
            } else {
                // Not dragging: the animation reset and the flag update are dispatched to the main
                // thread, while exposure is turned off at once, before they run.
                GlobalScope.launch(Dispatchers.Main) {
                    fragment.resetAnimation()
                    fragment.updateSwipeFlag(closedByHands = false)
                }
                fragment.setExposed(enabled = false)
            }
        }

    }

    private object AlwaysTrueTipListener : ConfirmDialog.DialogButtonListener {
        override fun onButtonClick(
            v: View?,
            s: String,
            confirmDialog: ConfirmDialog
        ): Boolean {
            // Returns true for every click and does nothing else.
            return true
        }
    }

    private object FirstShowTipsListener : ConfirmDialog.DialogButtonListener {
        override fun onButtonClick(
            v: View?,
            s: String,
            confirmDialog: ConfirmDialog
        ): Boolean {
            // Stores the first-show flag, then returns true for every click.
            Hawk.put("SPKeys_SP_FIRST_SHOW_WISH_HAND_TIPS", true)
            return true
        }
    }
}
