package club.brivoza.app.arrangement.ui.listener

import club.brivoza.app.arrangement.model.entity.SWishRecommendItemVO

/**
 * Callbacks of the wish card stack: a drag starts and is released, a card settles, is swiped
 * away and removed, and a new card comes on top.
 */
interface WishRecommendListener {
    fun onDragReset()

    fun onStackEmpty()

    fun onSwipeEnd(isDragging: Boolean, progressX: Int, progressY: Int)

    fun recordTakeTime(item: SWishRecommendItemVO)

    fun onItemSwiped(likeValue: Boolean, item: SWishRecommendItemVO)

    fun onItemRemoved(item: SWishRecommendItemVO)
}
