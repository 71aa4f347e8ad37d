package club.brivoza.app.arrangement.model.result

import com.ch.base.net.result.CommonResult

/**
 * Description: 推荐标签结果
 */
class SArrangeLabelVO : CommonResult {
    /**
     * 推荐标签
     */
    var recommendLabels: ArrayList<String>? = null

    /**
     * 我的标签
     */
    var myLabels: ArrayList<String>? = null
}
