/*
 * A token request sent as JSON that names a behavior type; the other fields are optional, and vest
 * defaults to false.
 */
package club.brivoza.app.user.model.request

import com.ch.base.net.params.BaseTokenParam
import com.ch.base.net.params.JsonParam

class PutBehaviorRecordCommonParam(val behaviorType: String) : BaseTokenParam(), JsonParam {
   var sessionId: String? = null
   var tabId: String? = null
   var targetUserId: String? = null
   var vest: Boolean = false
   var greetType: Int? = null
}
