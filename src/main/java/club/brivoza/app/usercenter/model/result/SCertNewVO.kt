/*
 * Result object describing a user's badge certification state. Its certs1 getter limits what
 * callers see without changing the stored value.
 */
package club.brivoza.app.usercenter.model.result

import club.brivoza.app.moment.model.entity.SMomentItemVO

import com.ch.base.net.result.CommonResult

/**
 * 获取徽章实体
 */
class SCertNewVO : CommonResult {
    var id: String = ""//用户id
    var code: String = ""//随机验证码，不为空需要展示
    var certs1: Int = 0 //logo是否黑白
    // 超出 -1..3 范围时按 0 处理
    get() {
        // Only reads change: a stored 7 stays in the backing field but reads as 0, while -1 and 3
        // read back unchanged.
        return if (field < -1 || field > 3) 0 else field
    }
    var channel: String = ""
    var wxclient: String = ""//绑定用户的微信号
    var nextApplyDayCount: Int = 0//距离下次申请的天数
    var failReasons: List<String> = emptyList()//失败原因，是一个list
    var payCertStatus: Boolean = false//认证费用是否已支付，true 已支付
    var realCert: Boolean = false
    var relationId: String = ""//绑定关系ID
    var moment: SMomentItemVO? = null
}
