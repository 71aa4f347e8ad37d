package club.brivoza.app.arrangement.model.result

import com.ch.base.net.result.CommonResult

/**
 * Description: 排期结果
 */
class SArrangeResultVO : CommonResult {

    /**
     * 投期id
     */
    var id: String? = null

    /**
     * 超时时间
     */
    var countdown: Long? = 0

    /**
     * 超时时间
     */
    var countdownForExit: Long? = 0

    /**
     * 超时时间-总
     */
    var totalTimeForExit: Long? = 0

    /**
     * 投期状态
     */
    var arrangeStatus: String? = null

    /**
     * 投期者
     */
    var arranger: SArrangeUserVO? = null
    /**
     * 被投期者
     */
    var beArranger: SArrangeUserVO? = null

    /**
     * 距离
     */
    var distance: String? = null

    /**
     * 是否匹配度低
     */
    var showMatchLowMsg: Boolean? = false

    /**
     * 匹配度
     */
    var matchDegree: Int? = 0

    /**
     * 普通群组id
     */
    var imGroupId: String? = null

}
