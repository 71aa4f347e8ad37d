/*
 * Wraps a single wish text, its only field besides those inherited.
 */
package club.brivoza.app.arrangement.model.request

import com.ch.base.net.params.BaseTokenParam

class GetWishNLPParam(
    val wish: String
) : BaseTokenParam()
