/*
 * Label-filtered list request; both location levels must be passed explicitly, though either may
 * be null.
 */
package club.brivoza.app.arrangement.model.request

import com.ch.base.net.params.BaseTokenParam

class GetWishListWishParam(
    var offset: Long,
    var targetLocL1: String?,
    var targetLocL2: String?,
    var wishLabel: String,
    var targetGender: String
) : BaseTokenParam()
