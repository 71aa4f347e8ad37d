/*
 * A JSON token request that pairs an id and an avChatPrivacy value with an on flag.
 */
package club.brivoza.app.user.model.request

import com.ch.base.net.params.BaseTokenParam
import com.ch.base.net.params.JsonParam

class UpdateAvChatPrivacyParam(
   var id: String,
   var avChatPrivacy: String,
   var on: Boolean
) : BaseTokenParam(), JsonParam
