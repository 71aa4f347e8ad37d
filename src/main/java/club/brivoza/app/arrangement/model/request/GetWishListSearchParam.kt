/*
 * Search request where offset, search words, gender and a minimum-distance string are required,
 * while both location levels may be null.
 */
package club.brivoza.app.arrangement.model.request

import com.ch.base.net.params.BaseTokenParam

class GetWishListSearchParam(
    val offset: Long,
    val targetLocL1: String? = null,
    val targetLocL2: String? = null,
    val words: String,
    val targetGender: String,
    val targetDisMin: String
) : BaseTokenParam()
