/*
 * Carries recommended wish items in two lists, plus a follow count and an offset.
 */
package club.brivoza.app.arrangement.model.result

import club.brivoza.app.arrangement.model.entity.SWishRecommendItemVO
import club.brivoza.app.arrangement.model.impl.WishRecommendItemInterface
import com.ch.base.net.result.CommonResult

/**
 * <pre>
 *     desc   : 心愿的推荐主事件
 * </pre>
 */
class SWishRecommendVO : WishRecommendItemInterface, CommonResult {

    var todayFollowCount: Int = 0

    var items: ArrayList<SWishRecommendItemVO>? = null

    var secondItems: ArrayList<SWishRecommendItemVO>? = null

    var offset = -1

    /**
     * getItemType returns this settable value, which is 1 unless it is changed.
     */
    var _itemType: Int = 1
    override fun getItemType(): Int {
        return _itemType
    }
}
