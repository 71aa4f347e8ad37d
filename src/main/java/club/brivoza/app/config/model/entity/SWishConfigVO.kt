/*
 * A result type extending CommonResult with one integer field defaulting to zero.
 */
package club.brivoza.app.config.model.entity

import com.ch.base.net.result.CommonResult

class SWishConfigVO : CommonResult {
    var followHitEasterEgg = 0
}
