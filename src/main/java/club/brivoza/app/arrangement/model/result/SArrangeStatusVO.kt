package club.brivoza.app.arrangement.model.result

import com.ch.base.net.result.CommonResult

/**
 * Description:投期状态
 */
class SArrangeStatusVO : CommonResult {
    // 投期状态
    var arrangeStatus: String? = null

}
