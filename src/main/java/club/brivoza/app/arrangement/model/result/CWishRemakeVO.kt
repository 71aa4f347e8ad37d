package club.brivoza.app.arrangement.model.result

import club.brivoza.app.arrangement.model.entity.WishDoodle
import com.ch.base.net.result.CommonResult

/**
 * Description: 愿望-修改
 */
data class CWishRemakeVO(var targetGender: String?, var timeFire: Boolean?, var wish: String?, var wishDoodles: List<WishDoodle>?, var wishLabels: List<String>?) : CommonResult
