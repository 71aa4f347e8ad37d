/*
 * CommonResult response with a nullable time value and a nullable UserBrief list.
 */
package club.brivoza.app.usercenter.model.entity

import club.brivoza.app.moment.model.entity.UserBrief
import com.ch.base.net.result.CommonResult

class SImageFiredUsersVO : CommonResult{
    var time: Long? = null
    var firedUsers: ArrayList<UserBrief>? = null
}
