package club.brivoza.app.arrangement.model.result

import com.ch.base.net.result.CommonResult

/**
 * <pre>
 *     desc   : 智能分析 实体类
 * </pre>
 */
class SWishLabelNlpVO : CommonResult {

    /**
     * Stays null until set, so readers must handle null as well as empty.
     */
    var wishLabels: ArrayList<String>? = null
}
