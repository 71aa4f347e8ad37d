/*
 * Holds a paging offset, two location levels, an order and a gender filter for a wish list
 * request.
 */
package club.brivoza.app.arrangement.model.request

import com.ch.base.net.params.BaseTokenParam

class Get24HoursWishListParam(
    var offset: Long = 0,
    var targetLocL1: String? = null,
    var targetLocL2: String? = null,
    var order: String? = "wishtime",
    var targetGender: String? = "all"
) : BaseTokenParam()
