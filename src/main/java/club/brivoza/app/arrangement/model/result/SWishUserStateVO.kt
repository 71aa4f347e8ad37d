package club.brivoza.app.arrangement.model.result

import com.ch.base.net.result.CommonResult

/**
 * <pre>
 *     desc   : 主事件详情发现页 对自己、别人创建的主事件参与状态
 * </pre>
 */
class SWishUserStateVO : CommonResult {

    /**
     * 用户参与状态
     */
    var state = -1
}
