/*
 * Time cursor plus a required order string, both fixed at construction.
 */
package club.brivoza.app.arrangement.model.request

import com.ch.base.net.params.BaseTokenParam

class GetWishFollowListParam(
    val time: Long,
    val order: String
) : BaseTokenParam()
