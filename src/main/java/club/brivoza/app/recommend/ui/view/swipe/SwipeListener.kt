/*
 * Callback pair for swipe progress ratios and the final direction of a swiped card.
 */
package club.brivoza.app.recommend.ui.view.swipe

import androidx.recyclerview.widget.RecyclerView

interface SwipeListener {
    /** 滑动结束回调 */
    fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int)
    /** 滑动进度回调 */
    fun onSwiping(viewHolder: RecyclerView.ViewHolder, ratio: Float)
}
