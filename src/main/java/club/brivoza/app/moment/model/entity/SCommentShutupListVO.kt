/*
 * Common result payload carrying a moment id together with its shutupUsers and historyShutupUsers
 * lists.
 */
package club.brivoza.app.moment.model.entity

import com.ch.base.net.result.CommonResult

class SCommentShutupListVO : CommonResult {

    var shutupUsers: ArrayList<UserBrief>? = null

    var momentId: String? = null

    var historyShutupUsers: ArrayList<UserBrief>? = null

}
