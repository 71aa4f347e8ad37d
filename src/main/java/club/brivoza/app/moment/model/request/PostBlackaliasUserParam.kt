package club.brivoza.app.moment.model.request

import com.ch.base.net.params.BaseTokenParam
import com.ch.base.net.params.JsonParam

/**
 * 马甲拉黑：opType "add" puts an alias on the blacklist and "del" takes it off; the alias is named
 * by the moment and user it wrote under, or by the chat session it wrote in.
 */
class PostBlackaliasUserParam : BaseTokenParam(), JsonParam {
    var alias: String? = null
    var momentId: String? = null
    var userId: String? = null
    var sessionId: String? = null
    var opType: String? = null
}
