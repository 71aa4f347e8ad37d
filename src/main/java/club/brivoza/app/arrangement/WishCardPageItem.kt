/*
 * Mutable state for one card page: its position, visibility, selection, page type, texts, optional
 * user image with count and total, and like and follow flags.
 */
package club.brivoza.app.arrangement

import club.brivoza.app.common.model.entity.SUserImageVO

class WishCardPageItem {
    enum class PageType {
        NORMAL,
        PERMISSION,
        NO_PHOTO
    }

    var index = 0
    var isVisible = false
    var isSelected = false
    var pageType = PageType.NORMAL
    var title: String? = null
    var subtitle: String? = null
    var userImage: SUserImageVO? = null
    var count: Number? = null
    var total: Number? = null
    var liked = false
    var followed = false

    /**
     * This depends only on userImage, not on pageType.
     */
    fun hasUserImage(): Boolean {
        return userImage != null
    }
}
