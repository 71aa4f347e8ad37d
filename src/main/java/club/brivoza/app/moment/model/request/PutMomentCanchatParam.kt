package club.brivoza.app.moment.model.request

import com.ch.base.net.params.JsonParam

/**
 * 楼主是否允许楼主聊天
 *
 */
class PutMomentCanchatParam(
    var canChatMaster: Boolean,   //是否允许聊天，true允许聊天
    var momentId: String
) : MomentBaseParam(momentId), JsonParam
