package club.brivoza.app.arrangement.model.result

import club.brivoza.app.arrangement.model.entity.SAnonymousUserVO
import com.ch.base.net.result.CommonResult
import com.netease.nim.uikit.app.model.GroupItemVO

/**
 * Description: 匿名用户详情
 */
class SAnonymousDetailVO : CommonResult {
    /**
     * 用户信息
     */
    var user: SAnonymousUserVO? = null
    /**
     * 马甲群组信息
     */
    var vestItem: GroupItemVO? = null

    /**
     * 统计信息
     */
    /**
     * 表态数量
     */
    var momentCount: Int = 0
}
