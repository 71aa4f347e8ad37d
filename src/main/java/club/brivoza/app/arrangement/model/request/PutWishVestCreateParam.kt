/*
 * Token-carrying JSON request body for starting an anonymous chat with a target user about a wish.
 */
package club.brivoza.app.arrangement.model.request

import club.brivoza.app.arrangement.model.entity.ChatTypeEnum
import com.ch.base.net.params.BaseTokenParam
import com.ch.base.net.params.JsonParam

/**
 * Description: 试用匿名聊天入参
 */
class PutWishVestCreateParam(val targetUserId: String, val wish: String, var isVest:Boolean, var isTargetVest:Boolean): BaseTokenParam(), JsonParam {
    /**
     * Stays null unless assigned after construction.
     */
    var chatType: ChatTypeEnum? = null
}
