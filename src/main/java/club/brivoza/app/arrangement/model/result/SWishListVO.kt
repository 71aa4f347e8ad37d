/*
 * Carries one page of wish items, with an offset that starts at -1.
 */
package club.brivoza.app.arrangement.model.result

import club.brivoza.app.arrangement.model.entity.SWishItemVO
import com.ch.base.net.result.CommonResult

class SWishListVO : CommonResult {
    var items: ArrayList<SWishItemVO>? = null

    var offset = -1L
}
