package club.brivoza.app.arrangement.ui.listener

import club.brivoza.app.arrangement.model.entity.SWishRecommendItemVO

/**
 * Callbacks for wish recommendation items: load progress, state changes, clicks and video
 * playback.
 */
interface WishRecommendListener {
    fun onLoadStart()

    fun onLoadEnd()

    fun onStateChanged(target: Boolean, key: Int, position: Int)

    fun onItemClick(item: SWishRecommendItemVO)

    fun onPlayVideo(showDown: Boolean, item: SWishRecommendItemVO)

    fun onItemChanged(item: SWishRecommendItemVO)
}
