/*
 * Lays out the first adapter item as one fixed-size card, centred horizontally at a top offset.
 * Card size and gaps sit in the companion object, so every instance shares them and the sizes set
 * in each constructor apply to all.
 */
package club.brivoza.app.arrangement

import androidx.recyclerview.widget.RecyclerView
import com.ch.base.utils.AppUtils

class WishCardLayoutManager : RecyclerView.LayoutManager() {
    
    init {
        setCardWidth(AppUtils.dipToPx(315f))
        cardHeight = AppUtils.dipToPx(459f)
    }

    /**
     * This state is shared across instances. offsetY is never changed in this file, so cards sit
     * at y 0.
     */
    companion object {
        private var cardWidth = 0
        private var cardHeight = 0
        private var offsetY = 0
        private var sideGap = 0

        fun setCardWidth(width: Int) {
            cardWidth = width
            setSideGap(AppUtils.getScreenWidth() - width)
        }

        fun setSideGap(gap: Int) {
            sideGap = gap
        }
    }

    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
        return RecyclerView.LayoutParams(
            RecyclerView.LayoutParams.WRAP_CONTENT,
            RecyclerView.LayoutParams.WRAP_CONTENT
        )
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        detachAndScrapAttachedViews(recycler)
        removeAllViews()
        if (state.itemCount == 0) return
        val firstView = recycler.getViewForPosition(0)
        addView(firstView)
        measureChildWithMargins(firstView, 0, 0)

        // 卡片水平居中，两侧留白之和
        sideGap = width - cardWidth
        firstView.layoutParams.width = cardWidth
        firstView.layoutParams.height = cardHeight
        // For example, a width of 1080 with a cardWidth of 945 gives a sideGap of 135, which
        // places the card from left 67 to right 1012.
        layoutDecoratedWithMargins(
            firstView, (sideGap / 2f).toInt(), offsetY,
            (sideGap / 2f + cardWidth).toInt(), offsetY + cardHeight
        )
        firstView.setAlpha(1f)
    }

}
