/*
 * Recommendation request holding an Int offset and a scope string.
 */
package club.brivoza.app.arrangement.model.request

import com.ch.base.net.params.BaseTokenParam

class GetWishRecommend(
    val offset: Int,
    val scope: String,
): BaseTokenParam()
