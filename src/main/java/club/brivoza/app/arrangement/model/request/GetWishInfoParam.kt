/*
 * The Int offset is required; both location levels and the gender filter default to null and are
 * set afterwards.
 */
package club.brivoza.app.arrangement.model.request

import com.ch.base.net.params.BaseTokenParam

class GetWishInfoParam(
    val offset: Int
) : BaseTokenParam() {
    var targetLocL1: String? = null
    var targetLocL2: String? = null
    var targetGender: String? = null
}
