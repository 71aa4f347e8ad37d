package club.brivoza.app.arrangement.model.result

import club.brivoza.app.arrangement.model.entity.SArrangeFailVO
import club.brivoza.app.arrangement.model.entity.SArrangeRuleVO
import com.ch.base.net.result.CommonResult

/**
 * Description: 排期信息
 */
class SArrangeInfoVO : CommonResult {
    /**
     * 规则
     */
    var rule: SArrangeRuleVO? = null
    /**
     * 失败标志
     */
    var fail: SArrangeFailVO? = null
    /**
     * 剩余的匹配次数
     */
    var leftTimes: Int = 0
    /**
     * 匹配结果
     */
    var result: SArrangeResultVO? = null
    /**
     * 被匹配到的愿望
     */
    var wish: String = ""
    /**
     * 是否是被匹配到的消息
     */
    var beArrangeNotice: Boolean = false
    /**
     * 剩余匹配时间
     */
    var overChatTotalTime: String = "24小时"
}
