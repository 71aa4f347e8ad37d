/*
 * Result object holding a nullable review id and a nullable Boolean review flag.
 */
package club.brivoza.app.usercenter.model.result

import com.ch.base.net.result.CommonResult

class SUserIconVO : CommonResult {
    //revew == true是不通过要重试，false不处理
    var reviewId: String? = null
    var review: Boolean? = null
}
