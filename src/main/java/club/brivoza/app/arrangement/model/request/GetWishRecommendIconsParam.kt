/*
 * Carries only a scope string for the recommend-icons request.
 */
package club.brivoza.app.arrangement.model.request

import com.ch.base.net.params.BaseTokenParam

class GetWishRecommendIconsParam(
    val scope: String
) : BaseTokenParam()
