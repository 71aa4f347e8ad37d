/*
 * A JSON token request carrying a list of user id strings.
 */
package club.brivoza.app.user.model.request

import com.ch.base.net.params.BaseTokenParam
import com.ch.base.net.params.JsonParam

class UserInterestBatchParam(
   val userIds: ArrayList<String>
) : BaseTokenParam(), JsonParam
