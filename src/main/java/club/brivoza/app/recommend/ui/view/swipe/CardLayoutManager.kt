/*
 * Lays out a RecyclerView as a stack of centred cards of equal size. The constructor derives the
 * card size and top margin from the screen metrics. It stores them in companion fields that other
 * code reads through the getters. Each layout pass scraps every view and then adds at most four,
 * from the highest position down to 0. Position 0 is added last and draws on top, and each deeper
 * card is shrunk and pushed down a step.
 */
package club.brivoza.app.recommend.ui.view.swipe

import androidx.recyclerview.widget.RecyclerView
import android.view.View

class CardLayoutManager(private val recyclerView: RecyclerView) : RecyclerView.LayoutManager() {
    /**
     * These values are shared by all instances; each new manager overwrites them, and they read 0
     * before the first one is built.
     */
    companion object {
        /** 顶部卡片宽度（px） */
        private var cardWidth: Int = 0
        /** 顶部卡片高度（px） */
        private var cardHeight: Int = 0
        /** 顶部卡片顶部外边距（px） */
        private var cardTopMargin: Int = 0

        /** 获取顶部卡片宽度 */
        fun getCardWidth(): Int = cardWidth

        /** 获取顶部卡片高度 */
        fun getCardHeight(): Int = cardHeight

        /** 获取顶部卡片顶部外边距 */
        fun getCardTopMargin(): Int = cardTopMargin
    }

    init {
        /** 按屏幕尺寸计算卡片大小 */
        val displayMetrics = recyclerView.context.resources.displayMetrics
        // On a 1080x2400 screen this gives a card 936 wide by 1440 high and a top margin of 151
        // (2400*0.063 = 151.2 truncated).
        cardHeight = (displayMetrics.heightPixels * 0.6).toInt()
        cardWidth = (displayMetrics.widthPixels * 0.867).toInt()
        cardTopMargin = (displayMetrics.heightPixels * 0.063).toInt()
    }

    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
        return RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT)
    }

    /** 布局所有子项 */
    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        // Scrapping first lets getViewForPosition reuse the existing views and leaves nothing
        // attached from the previous pass.
        detachAndScrapAttachedViews(recycler)
        val cardCount = getItemCount()
        /** 从后往前布局，最前面的在最上层 */
        if (cardCount > 3) {
            for (i in 3 downTo 0) {
                val view = recycler.getViewForPosition(i)
                addView(view)
                // Half of the spare width goes on each side; a width of 1080 with a card of 936
                // leaves 72 px on the left.
                val widthSpace: Int = getWidth() - cardWidth
                // The fixed card size is written into the params before measuring so that the
                // measure and layout use it.
                view.getLayoutParams().height = cardHeight
                view.getLayoutParams().width = cardWidth
                measureChildWithMargins(view, 0, 0)
                layoutDecoratedWithMargins(
                    view, widthSpace / 2, cardTopMargin, widthSpace / 2 + cardWidth,
                    cardTopMargin + cardHeight
                )
                /** 设置初始变换属性 */
                view.scaleX = 1f
                // Views are reused, so transforms left from an earlier pass or a swipe are cleared
                // before the stack offsets apply.
                view.scaleY = 1f
                view.translationX = 0f
                view.translationY = 0f
                view.rotation = 0f
                if (i == 3) {
                    /** 底部卡片第四张：缩小、下移 */
                    view.scaleX = 0.94f
                    view.scaleY = 0.94f
                    // Same scale and offset as position 2, so this card sits hidden behind it;
                    // with cardHeight 1440 that is 57.6 px down at 0.94 scale.
                    view.translationY = (cardHeight * 2 * 0.03f / 1.5).toFloat()
                } else if (i > 0) {
                    /** 中间卡片：逐级缩小、下移 */
                    view.scaleX = 1.0f - i * 0.03f
                    view.scaleY = 1.0f - i * 0.03f
                    // Position 1 gives scale 0.97 and 1440*0.03/1.5 = 28.8 px down; position 2
                    // gives 0.94 and 57.6 px.
                    view.translationY = (cardHeight * i * 0.03f / 1.5).toFloat()
                }
            }
        } else {
            /** 不足 4 张时，按顺序从后往前布局 */
            for (i in cardCount - 1 downTo 0) {
                // With zero items this loop does not run and the layout stays empty.
                val view = recycler.getViewForPosition(i)
                addView(view)
                val widthSpace: Int = getWidth() - cardWidth
                view.getLayoutParams().height = cardHeight
                view.getLayoutParams().width = cardWidth
                measureChildWithMargins(view, 0, 0)
                layoutDecoratedWithMargins(
                    view, widthSpace / 2, cardTopMargin, widthSpace / 2 + cardWidth,
                    cardTopMargin + cardHeight
                )
                /** 设置初始变换属性 */
                view.scaleX = 1f
                view.scaleY = 1f
                view.translationX = 0f
                view.translationY = 0f
                view.rotation = 0f
                if (i > 0) {
                    /** 中间卡片：逐级缩小、下移 */
                    view.scaleX = 1.0f - i * 0.03f
                    view.scaleY = 1.0f - i * 0.03f
                    view.translationY = (cardHeight * i * 0.03f / 1.5).toFloat()
                }
            }
        }
    }

}
