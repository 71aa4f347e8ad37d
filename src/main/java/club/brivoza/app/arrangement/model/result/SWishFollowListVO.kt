/*
 * Response holding follow-list items plus a fired counter and timestamp.
 */
package club.brivoza.app.arrangement.model.result

import club.brivoza.app.arrangement.model.entity.SWishFollowItemVO
import com.ch.base.net.result.CommonResult

/**
 * Description: 我的心动列表
 */
class SWishFollowListVO : CommonResult {

    /**
     * Defaults to null, so readers must handle a missing list.
     */
    var items: ArrayList<SWishFollowItemVO>? = null
    /**
     * -1 表示未读，0,1,2,3 未烧次数
     */
    var firedFollowCount: Int = 0

    /**
     * 返回上一次的有心动的时间戳
     */
    var time: Long = 0

}
