package club.brivoza.app.arrangement.model.entity

import com.ch.base.net.result.CommonResult

/**
 * 举手结果
 */
class SWishFollowVO : CommonResult {
    var wishId: String? = null
    var hitCount: Int = 0
}
