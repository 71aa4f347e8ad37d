/*
 * Carries only a Long paging offset, with no filter fields at all.
 */
package club.brivoza.app.arrangement.model.request

import com.ch.base.net.params.BaseTokenParam

class GetHandsUpWishListParam(
    val offset: Long,
) : BaseTokenParam()
