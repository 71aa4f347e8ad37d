/*
 * Adapts ItemTouchHelper to the card stack. Only the item at adapter position 0 can be swiped, in
 * four directions, and only while the RecyclerView uses CardLayoutManager; dragging is off. During
 * a swipe, onChildDraw tilts the card by its horizontal offset and records left or right once a
 * set distance is passed. It reports the ratio to SwipeListener on each draw. When the helper
 * completes the swipe, onSwiped hands the direction to the listener.
 */
package club.brivoza.app.recommend.ui.view.swipe

import android.graphics.Canvas
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.ItemTouchHelper
import android.view.View

class SwipeCallback(onSwipeListener: SwipeListener) : ItemTouchHelper.Callback() {
    /** 滑动监听器 */
    private val swipeListener: SwipeListener = onSwipeListener
    /** 最大旋转角度（度） */
    private val maxRotation: Int = 5

    /** 获取滑动方向标志 */
    override fun getMovementFlags(view: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        /** 仅允许第一项（顶部卡片）可滑动 */
        if (viewHolder.getAdapterPosition() != 0) {
            // Zero flags make every card below the top one immovable.
            return makeMovementFlags(0, 0)
        }
        /** 只处理卡片布局管理器 */
        val dragFlags = 0
        val swipeFlags = if (view != null) {
            when (view.getLayoutManager()) {
                is CardLayoutManager -> ItemTouchHelper.UP or ItemTouchHelper.DOWN or
                        ItemTouchHelper.START or ItemTouchHelper.END
                else -> 0
            }
        } else {
            0
        }
        return makeMovementFlags(dragFlags, swipeFlags)
    }

    /** 当前滑动方向 */
    private var swipeDirection: Int = 0

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        /** 清除触摸监听器 */
        viewHolder.itemView.setOnTouchListener(null)
        /** 重置旋转角度 */
        val view: View = viewHolder.itemView
        // onChildDraw left the card tilted, and the view may be laid out again by
        // CardLayoutManager.
        view.setRotation(0f)
        /** 通知监听器滑动结束 */
        swipeListener.onSwiped(viewHolder, if (swipeDirection != 0) swipeDirection else direction)
        // The listener gets the direction recorded in onChildDraw, or the direction argument (START,
        // END, UP or DOWN, as the flags name them) if neither threshold was crossed; the recorded
        // one is cleared for the next card.
        swipeDirection = 0
    }

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        // No drag flags are given, so a move is never requested.
        return false
    }

    /** 获取滑动触发阈值 */
    override fun getSwipeThreshold(holder: RecyclerView.ViewHolder): Float {
        // The card counts as swiped once it travels 20% of its size.
        return 0.2f
    }

    /** 处理滑动过程中的绘制 */
    override fun onChildDraw(
        canvas: Canvas,
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        dX: Float,
        dY: Float,
        actionState: Int,
        isCurrentlyActive: Boolean
    ) {
        // The base call applies the dX/dY translation; this method adds only the rotation and the
        // direction tracking.
        super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
        /** 旋转卡片 */
        val itemView = viewHolder.itemView
        var viewX = dX
        // The ratio uses the list width, not the card's; at 1080 px the unit is 216 px, so dX 108
        // gives ratio 0.5 and -2.5 degrees.
        val viewWidth = recyclerView.getWidth()
        /** 计算滑动比例 */
        val ratio = viewX / (viewWidth * getSwipeThreshold(viewHolder))
        /** 根据比例计算旋转角度 */
        val rotation = if (ratio > 1) {
            // Beyond one threshold unit the tilt stays at 5 degrees, opposite in sign to the drag.
            maxRotation.toFloat() * -1
        } else if (ratio < -1) {
            maxRotation.toFloat()
        } else {
            -ratio * maxRotation
        }
        /** 设置旋转 */
        itemView.setRotation(rotation)
        /** 判断滑动方向 */
        if (ratio > maxRotation * 0.3) {
            // maxRotation*0.3 is 1.5, so at 1080 px width a drag past 324 px records END. Moving
            // back does not clear it.
            swipeDirection = ItemTouchHelper.END
        }
        if (ratio < -maxRotation * 0.3) {
            swipeDirection = ItemTouchHelper.START
        }
        /** 通知监听器滑动中 */
        swipeListener.onSwiping(viewHolder, ratio)
    }

}
