/*
 * Pairs a target user id with a wish text; the chat type and both vest flags are nullable and stay
 * null until assigned after construction.
 */
package club.brivoza.app.arrangement.model.request

import club.brivoza.app.arrangement.model.entity.ChatTypeEnum
import com.ch.base.net.params.BaseTokenParam

class GetWishUserStateParam(
    val targetUserId: String,
    val wish: String
): BaseTokenParam() {
    var chatType: ChatTypeEnum? = null
    var isVest: Boolean? = null
    var isTargetVest: Boolean? = null
}
