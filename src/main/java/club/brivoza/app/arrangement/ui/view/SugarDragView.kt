/*
 * Shows a stack of recommendation cards, fed from the queue pendingItems, and lets the user fling
 * the top card left or right with a ViewDragHelper. Items enter through replaceItems, mergeItems,
 * addItemFirst or restoreItem and are turned into cards by createCardFromQueue, which bindTopCard
 * wires up and scales in. markDismissed and refreshTop preload a pendingCard beneath the top one,
 * and settleDrag promotes it while the outgoing card keeps moving as draggedCard. The settling
 * flag links settleDrag to computeScroll or releaseListener, and both of those end in
 * finishRelease, which reports the swipe and removes the outgoing view.
 */
package club.brivoza.app.arrangement.ui.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Point
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.customview.widget.ViewDragHelper
import club.brivoza.app.R
import club.brivoza.app.arrangement.WishCardPresenter
import club.brivoza.app.arrangement.model.entity.SWishRecommendItemVO
import club.brivoza.app.arrangement.ui.listener.WishRecommendListener
import com.ch.base.utils.AppUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.math.abs
import kotlin.math.min

//拖拽效果View
class SugarDragView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    var dragHelper: ViewDragHelper? = null //拖拽工具类
    private var dragCallback: ViewDragHelper.Callback? = null
    /**
     * Snap-back target for a short drag, and part of the off-screen target for a left exit in
     * settleDrag.
     */
    val position = Point() //原始位置
    private var releaseListener: AnimatorListenerAdapter? = null

    /**
     * Set by settleDrag and cleared only by finishRelease or resetDrag; while true, no new card
     * can be captured.
     */
    var settling = false //正在执行动画或滚动
    /**
     * Set by markDismissed; when the scale-in started by bindTopCard ends with this set, the new
     * top card is paused and the next card is preloaded.
     */
    private var dismissed = false
    private var job: Job? = null
    private var pendingItems: MutableList<SWishRecommendItemVO> =
        arrayListOf() //待展示队列
    /**
     * Lets the heart pulse play once per crossing of the right-hand threshold; dragging back below
     * it re-arms the pulse.
     */
    private var pastThreshold = false //拖动是否越过本卡片点赞阈值

    /**
     * Set by bindTopCard; it becomes the pending card, or null when none was preloaded, as soon as
     * settleDrag starts an exit.
     */
    private var topCard: WishRecommendCard? = null //手势覆盖到的顶层卡片
    private var pendingCard: WishRecommendCard? = null //下一张展示的卡片
    /**
     * Usually the same card as topCard while dragging; it keeps the outgoing card after settleDrag
     * has moved topCard on, until removeDraggedView clears it.
     */
    private var draggedCard: WishRecommendCard? = null //拖曳的卡片

    //广播点击事件回调
    var onItemChildClickListener: WishRecommendCard.OnItemChildClickListener? = null

    var cardStyle: WishCardPresenter.WishCardListener? = null

    /**
     * When true, tryCaptureView refuses every drag.
     */
    var locked = false

    /**
     * Set while bindTopCard scales the new top card to full size; it blocks capture so the card is
     * not grabbed mid-animation.
     */
    private var animatingDismiss = false //顶层卡片缩放动画播放中

    private var downX = -1f
    private var downY = -1f

    init {
        clipChildren = false
        // Both end and cancel lead to finishRelease, so a programmatic exit in settleDrag still
        // removes the card if its animator is cancelled.
        releaseListener = object : AnimatorListenerAdapter() {
            override fun onAnimationCancel(animation: Animator) {
                finishRelease()
            }

            override fun onAnimationEnd(animation: Animator) {
                finishRelease()
            }
        }

        dragCallback = object : ViewDragHelper.Callback() {
            override fun tryCaptureView(child: View, activePointerId: Int): Boolean {
                val ready = topCard?.presenter?.isImageReady() == true
                // Capture is refused while the scale-in runs, during a release, when locked, or
                // for any child other than the top card's root view; on success the top card is
                // remembered as the card being dragged.
                val capture = !animatingDismiss && !settling && child == topCard?.getRootView() && !ready && !locked
                if (capture) {
                    draggedCard = topCard
                }
                return capture
            }

            override fun onViewCaptured(capturedChild: View, activePointerId: Int) {
                super.onViewCaptured(capturedChild, activePointerId)
                dragging = true
                // The onDragReset call is posted through GlobalScope on the main dispatcher
                // instead of being called directly inside the capture callback.
                GlobalScope.launch(Dispatchers.Main) {
                    swipeCallback?.onDragReset()
                }
            }

            // Neither axis is clamped, so the card follows the finger anywhere, including past the
            // view's edges.
            override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int): Int {
                return left
            }

            override fun clampViewPositionVertical(child: View, top: Int, dy: Int): Int {
                return top
            }

            override fun getViewVerticalDragRange(child: View): Int {
                return measuredHeight - child.measuredHeight
            }

            // Any value above zero lets ViewDragHelper count horizontal movement toward its touch
            // slop; the exact number does not matter here.
            override fun getViewHorizontalDragRange(child: View): Int {
                return 1
            }

            override fun onViewPositionChanged(changedView: View, left: Int, top: Int, dx: Int, dy: Int) {
                super.onViewPositionChanged(changedView, left, top, dx, dy)
                dragOffsetX = left
                dragOffsetY = top
                // percentX reaches 1 at DRAG_SLOP dp, and percentY reaches 1 at a third of this
                // view's height. Example: with 2 px per dp, left = 60 gives percentX = 60 / 120 =
                // 0.5.
                val percentX = min(1f, abs(left) / AppUtils.dipToPxFloat(DRAG_SLOP.toFloat()))
                val percentY = min(1f, abs(top) / (measuredHeight.toFloat() / 3))
                // Example: percentX 0.5 gives 7.5 degrees. With top = 100 in a 1200 px view,
                // percentY = 0.25, so the tilt is 1.875. Right and down flips the sign twice and
                // gives +1.875. When top is exactly 0, the rotation is left unchanged.
                val rotation = percentX * 1f * ROTATION_ANGLE
                val rotDirY = if (top > 0) -1 else 1
                val rotDirX = if (left > 0) -1 else 1
                draggedCard?.let {
                    it.getRootView()?.let { view ->
                        view.pivotX = view.width.toFloat() / 2
                        if (top > 0)
                            view.rotation = rotDirX * (rotDirY * (rotation * percentY))
                        else if (top < 0)
                            view.rotation = rotDirX * (rotDirY * (rotation * percentY))
                        // A right drag fades in the interesting tag and a left drag the
                        // uninteresting one, both at percentX. The heart shows only for items with
                        // useAlias false, and the remove mark peaks at 0.8.
                        val tagView = if (left > 0) it.findView<View>(R.id.switching_tag_interesting) else it.findView<View>(R.id.switching_tag_uninteresting)
                        val alpha = min(percentX, 1f)
                        tagView?.alpha = alpha
                        if (left > 0 && it.getItem()?.useAlias == false) {
                            it.findView<View>(R.id.switching_tag_interesting_heart)?.alpha = alpha
                        }
                        it.findView<View>(R.id.ll_wish_remove_mark)?.alpha = alpha * 0.8f
                    }
                }

                // The card underneath grows from 0.9 toward 1 as the drag goes on. Example:
                // percentX 0.5 gives 0.95. At percentX 1 it is not written, so it keeps its last
                // value below 1 until bindTopCard scales it to 1.
                val scale = min(1f, 0.9f + 0.1f * percentX)
                if (scale < 1) {
                    pendingCard?.getRootView()?.let {
                        it.scaleX = scale
                        it.scaleY = scale
                    }
                }

                draggedCard?.let {
                    // The test uses signed dragOffsetX, so any position left of the threshold,
                    // including a left drag, clears the flag.
                    if (pastThreshold && dragOffsetX < AppUtils.dipToPxFloat(DRAG_SLOP.toFloat())) {
                        pastThreshold = false
                    } else if (it.getItem()?.useAlias == false && dragOffsetX > AppUtils.dipToPxFloat(DRAG_SLOP.toFloat()) && !pastThreshold) {
                        playHeartPulse()
                        pastThreshold = true
                    }
                }
            }

            override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
                // The release decision uses the absolute horizontal offset only; vertical distance
                // and fling velocity are ignored.
                released = abs(dragOffsetX) > dpToPx(DRAG_SLOP.toFloat())
                swipeCallback?.onSwipeEnd(released, dragOffsetX, dragOffsetY)
                if (released) {
                    // 向右滑出 (true) 或向左滑出 (false)
                    settleDrag(dragOffsetX > 0)
                } else {
                    // On snap-back the tags and tilt are cleared first, then ViewDragHelper
                    // animates the card home; computeScroll drives the frames after invalidate.
                    resetTagsAndRotation()
                    dragHelper?.settleCapturedViewAt(position.x, position.y)
                    invalidate()
                }
            }
        }

        dragHelper = ViewDragHelper.create(this, dragCallback!!)
    }

    override fun computeScroll() {
        super.computeScroll()
        // While settling back after a short drag, onStackEmpty fires on each frame that finds no
        // top card left. After an exit, the first frame without movement aborts and removes the
        // dragged card.
        if (dragHelper?.continueSettling(true) == true) {
            invalidate()
            if (!settling && isTopEmpty()) swipeCallback?.onStackEmpty()
        } else if (settling) {
            dragHelper?.abort()
            finishRelease()
        }
    }

    /**
     * super.onLayout puts children back at their laid-out places, so the current drag offsets are
     * applied again to stop a relayout from snapping the dragged card home.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        draggedCard?.getRootView()?.let {
            it.offsetLeftAndRight(dragOffsetX)
            it.offsetTopAndBottom(dragOffsetY)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        job?.cancel()
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return dragHelper!!.shouldInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        dragHelper!!.processTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
            }
        }
        // Returning true keeps the MOVE and UP events coming so the helper can track the whole
        // gesture.
        return true
    }

    /**
     * Result of the last release: true when the card was flung out, false when it snapped back.
     */
    var released = false
    /**
     * Last left and top reported by ViewDragHelper; onLayout and settleDrag use them as the card's
     * offset.
     */
    private var dragOffsetX = 0
    private var dragOffsetY = 0

    /**
     * Direction of the exit in progress, handed to onItemSwiped by finishRelease.
     */
    private var swipedRight = false

    var dragging = false   //如果当前有任何东西被拖着。
    var cardScale: Float = 0f

    /**
     * Reached from computeScroll or releaseListener. Only the first call during a release has an
     * effect: it stops the card, syncs its stats, reports the swipe and removes the view, then
     * clears settling so a second call does nothing. The dragged card must have an item, or the !!
     * throws.
     */
    fun finishRelease() {
        if (settling && draggedCard != null) {
            draggedCard?.stop()
            draggedCard?.syncStatsToItem()
            val item = draggedCard?.getItem()!!
            swipeCallback?.onItemSwiped(swipedRight, item)
            removeDraggedView()
        }
        settling = false
    }

    private fun dpToPx(dp: Float): Float {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)
    }

    /**
     * Returns -0xff when there is no top item.
     */
    fun getTopItemType(): Int {
        return getTopItem()?.itemType ?: -0xff
    }

    /**
     * The item jumps to the front of the queue; it becomes the top card at once only if no top
     * card exists.
     */
    fun addItemFirst(data: SWishRecommendItemVO) {
        pendingItems.add(0, data)
        fillTopCard()
    }

    private fun fillTopCard() {
        if (isTopEmpty()) {
            bindTopCard(createCardFromQueue())
        }
    }

    /**
     * Drops from the incoming list, which the caller owns and which is changed here, any item
     * equal to one already queued, on top or pending, then appends the rest. Example: incoming [A,
     * B, C], queue [B], top A appends only C.
     */
    fun mergeItems(newData: MutableList<SWishRecommendItemVO>?) {
        newData?.let {
            it.removeAll(pendingItems)
            topCard?.getItem()?.let { d -> it.remove(d) }
            pendingCard?.getItem()?.let { d -> it.remove(d) }
            pendingItems.addAll(it)
        }
        fillTopCard()
    }

    /**
     * The passed list itself becomes the queue, so later changes to it by the caller reach this
     * view.
     */
    fun replaceItems(data: MutableList<SWishRecommendItemVO>?) {
        clearAll()
        pendingItems = data ?: arrayListOf()
        fillTopCard()
    }

    /**
     * Non-silent restore puts the pending item, the top item and then data at the head of the
     * queue and rebuilds the stack. Example: queue [X], top T, pending P becomes top data with
     * queue [T, P, X].
     */
    fun restoreItem(data: SWishRecommendItemVO, silent: Boolean) {
        if (silent) {
            topCard?.resetAnimations()
        } else {
            pendingCard?.getItem()?.let { pendingItems.add(0, it) }
            topCard?.getItem()?.let { pendingItems.add(0, it) }
            pendingItems.add(0, data)
            releaseCards()
            removeAllViews()
            fillTopCard()
        }
    }

    fun isTopAnimating(): Boolean {
        return topCard?.isPlaying() == true
    }

    /**
     * Moves the page label to bottomOffset over 200 ms and centres the visible status and tips
     * views in the band above it.
     */
    fun shiftBottomViews() {
        val y = bottomOffset()
        findTopView<View>(R.id.tv_wish_recommend_page)?.let {
            it.animate().setDuration(200).y(y).start()
        }
        findTopView<View>(R.id.ll_wish_recommend_album_status)?.let {
            if (it.visibility == VISIBLE) it.animate().setDuration(200).y(centeredY(y, it)).start()
        }
        findTopView<View>(R.id.ll_wish_card_photo_fire_tips)?.let {
            if (it.visibility == VISIBLE) it.animate().setDuration(200).y(centeredY(y, it)).start()
        }
    }

    /**
     * Example: height 1000, 40 dp = 80 px and a 40 px label give 880. Returns 0 when the top card
     * has no page label.
     */
    private fun bottomOffset(): Float {
        var offset = 0f
        findTopView<View>(R.id.tv_wish_recommend_page)?.let {
            offset = height - AppUtils.dipToPxFloat(40f) - it.height
        }
        return offset
    }

    /**
     * Centres a view of this height within a band from 0 to viewHeight. Example: band 880, view 80
     * gives 400.
     */
    private fun centeredY(viewHeight: Float, view: View): Float {
        return (viewHeight - view.height) / 2
    }

    fun clearAll() {
        pendingItems.clear()
        releaseCards()
        removeAllViews()
    }

    /**
     * Pauses the current top card and preloads the next card underneath it.
     */
    fun markDismissed() {
        dismissed = true
        refreshTop()
    }

    fun resetDrag() {
        resetTagsAndRotation()
        settling = false
        dismissed = false
        topCard?.resume()
    }

    private fun resetTagsAndRotation() {
        draggedCard?.findView<View>(R.id.switching_tag_uninteresting)?.alpha = 0f
        draggedCard?.findView<View>(R.id.switching_tag_interesting)?.alpha = 0f
        draggedCard?.findView<View>(R.id.switching_tag_interesting_heart)?.alpha = 0f
        draggedCard?.findView<View>(R.id.ll_wish_remove_mark)?.alpha = 0f
        draggedCard?.getRootView()?.rotation = 0f
    }


    /**
     * Releases and forgets all three card slots; the caller removes the views itself.
     */
    private fun releaseCards() {
        draggedCard?.release()
        draggedCard = null

        pendingCard?.release()
        pendingCard = null

        topCard?.release()
        topCard = null
    }

    fun getTopItem(): SWishRecommendItemVO? {
        return topCard?.getItem()
    }

    fun getDraggedItem(): SWishRecommendItemVO? {
        return draggedCard?.getItem()
    }

    /**
     * A preloaded pending card takes precedence over the head of the queue.
     */
    fun peekNextItem(): SWishRecommendItemVO? {
        return if (pendingCard != null) pendingCard?.getItem() else pendingItems.getOrNull(0)
    }

    fun getTopCardPosition(): Int {
        return topCard?.getClickCount() ?: 0
    }

    /**
     * True when fewer than three items are still queued, not counting the top or pending card.
     */
    fun isQueueShort(): Boolean {
        return pendingItems.size < MINIMUM_QUEUE_CAPACITY
    }

    fun isTopEmpty(): Boolean {
        return topCard == null
    }

    /**
     * Works without a drag: when nothing was captured, the top card is sent out. This is also
     * where the next card is promoted, before the exit finishes.
     */
    fun settleDrag(swipeRight: Boolean) {
        if (draggedCard == null) draggedCard = topCard
        val cardView = draggedCard?.getRootView() ?: return
        swipedRight = swipeRight
        settling = true
        // 把卡片移出屏幕，纵向位移按拖动方向等比计算
        var initialXTarget = if (swipeRight) {
            1.1f * measuredWidth
        } else {
            1.1f * (-cardView.measuredWidth - position.x)
        }
        // The vertical target scales dragOffsetY by the same factor as the horizontal one, so the
        // card leaves along its drag line. Example: target 1100 and offset (200, 50) give factor
        // 5.5 and y = 275.
        val holder = (initialXTarget / dragOffsetX)
        var yVector = dragOffsetY * holder
        // Without a captured view only translationX is animated, and releaseListener finishes the
        // exit; otherwise the helper settles the view and computeScroll finishes it.
        if (dragHelper?.capturedView == null) {
            val finalAnimator = ObjectAnimator.ofFloat(cardView, "translationX", 0f, initialXTarget)
            finalAnimator.addListener(releaseListener)
            finalAnimator.start()
        } else {
            dragHelper?.settleCapturedViewAt(initialXTarget.toInt(), yVector.toInt())
            invalidate()
        }
        // A null pendingCard leaves the stack with no top card until something calls fillTopCard.
        bindTopCard(pendingCard)
    }

    //广播消息给父布局
    private fun bindCardListeners() {
        // Chooses the interesting-tag image by useAlias, copies this view's listeners onto the
        // card, then calls attachCallbacks after every field is set.
        topCard?.let {
            if (it.getItem()?.useAlias == false) {
                findTopView<ImageView>(R.id.switching_tag_interesting)?.setImageResource(R.drawable.img_interesting_switching)
            } else {
                findTopView<ImageView>(R.id.switching_tag_interesting)?.setImageResource(R.drawable.img_uninteresting_switching_old)
            }
            it.onStateCallback = onStatusListener
            it.onResultCallback = onSwipeListener
            it.onCompleteCallback = onCardReleased
            it.onItemChildClickListener = onItemChildClickListener
            it.cardListener = cardStyle
            it.attachCallbacks()
        }
    }

    /**
     * Pops the queue head, or returns null when the queue is empty. Index 0 puts the new view
     * beneath existing children, so it is drawn behind the current top card.
     */
    private fun createCardFromQueue(): WishRecommendCard? {
        var card: WishRecommendCard? = null
        if (pendingItems.size > 0) {
            val data = pendingItems.removeAt(0)
            card = WishRecommendCard().apply {
                bind(context, data)
                addView(getRootView(), 0)
            }
        }
        return card
    }

    var onSwipeListener: ((Boolean) -> Unit)? = null
    var onStatusListener: ((String) -> Unit)? = null
    var onCardReleased: (() -> Unit)? = null
    var swipeCallback: WishRecommendListener? = null

    /**
     * pendingCard is always cleared here, because it has either just been promoted or is being
     * replaced.
     */
    private fun bindTopCard(card: WishRecommendCard?) {
        topCard = card
        pendingCard = null
        if (topCard != null) {
            bindCardListeners()
            topCard?.getItem()?.let { swipeCallback?.recordTakeTime(it) }
            // A top card must carry an item, or the !! throws.
            val data = topCard!!.getItem()!!
            topCard?.getRootView()?.let { cardView ->
                val scaleX = ObjectAnimator.ofFloat(cardView, "scaleX", cardView.scaleX, 1f)
                // The new top card scales from whatever size the drag left it at, about 0.9 to 1,
                // up to full size.
                val scaleY = ObjectAnimator.ofFloat(cardView, "scaleY", cardView.scaleY, 1f)
                val animation = AnimatorSet()
                animatingDismiss = true;
                animation.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animator: Animator) {
                        animatingDismiss = false;
                        swipeCallback?.onItemRemoved(data)
                        if (dismissed) {
                            refreshTop()
                        }
                    }

                    override fun onAnimationCancel(animation: Animator) {
                        animatingDismiss = false;
                    }
                })
                animation.playTogether(scaleX, scaleY)
                // The start is posted, so it runs on a later pass of the main loop. Only a
                // completed animation reports onItemRemoved; a cancel just clears the flag.
                cardView.post { animation.start() }
            }
        }
    }


    /**
     * The next card is preloaded only once; repeated calls just pause the top card again.
     */
    private fun refreshTop() {
        topCard?.pause()
        if (topCard != null && pendingCard == null) {
            loadPendingCard()
        }
    }

    private fun loadPendingCard() {
        pendingCard = createCardFromQueue()
    }

    /**
     * The heart doubles in size over 200 ms, then the delayed pair shrinks it back over the next
     * 200 ms.
     */
    private fun playHeartPulse() {
        val animatorDuration = 200L
        val cardView = draggedCard?.findView<View>(R.id.switching_tag_interesting_heart)
        val scaleUpX = ObjectAnimator.ofFloat(cardView, "scaleX", 1f, 2f).setDuration(animatorDuration)
        val scaleUpY = ObjectAnimator.ofFloat(cardView, "scaleY", 1f, 2f).setDuration(animatorDuration)
        val scaleDownX = ObjectAnimator.ofFloat(cardView, "scaleX", 2f, 1f).setDuration(animatorDuration)
        val scaleDownY = ObjectAnimator.ofFloat(cardView, "scaleY", 2f, 1f).setDuration(animatorDuration)
        scaleDownX.startDelay = animatorDuration
        scaleDownY.startDelay = animatorDuration
        val animation = AnimatorSet()
        animation.playTogether(scaleUpX, scaleUpY, scaleDownX, scaleDownY)
        animation.start()
    }

    /**
     * Used only at the end of an exit, so the view leaves the layout before the card is released.
     */
    private fun removeDraggedView() {
        removeView(draggedCard?.getRootView())
        draggedCard?.release()
        draggedCard = null;
    }

    fun <T : View?> findTopView(resId: Int): T? {
        return topCard?.findView(resId)
    }

    fun resumeTopCard() {
        topCard?.presenter?.onResume()
    }

    fun setTopCardEnabled(enable: Boolean) {
        topCard?.setChecked(enable)
    }

    fun setTopCardState(state: String) {
        topCard?.setApplyState(state)
    }

    fun setTopCardChecked(has: Boolean) {
        topCard?.setHasApplyTruth(has)
    }

    fun setTopCardProgress(percent: Int) {
        topCard?.onClickCountChanged(percent)
    }

    companion object {
        const val ROTATION_ANGLE = 15 //卡片在边缘应该转动的度数

        //最小队列容量
        const val MINIMUM_QUEUE_CAPACITY = 3

        /**
         * In dp: both the release threshold and the distance at which tags, tilt and underneath
         * scale reach full strength.
         */
        const val DRAG_SLOP = 60
    }
}
