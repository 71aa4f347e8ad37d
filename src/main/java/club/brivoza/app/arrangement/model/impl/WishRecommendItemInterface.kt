/*
 * Marks list items for a multi-type adapter. The constants are the item-type codes they report.
 */
package club.brivoza.app.arrangement.model.impl

import com.chad.library.adapter.base.entity.MultiItemEntity

interface WishRecommendItemInterface: MultiItemEntity {
    companion object {
        const val _WISH = 0
        const val _TIPS = 1
        const val _WISH_TIPS = 2
    }
}
