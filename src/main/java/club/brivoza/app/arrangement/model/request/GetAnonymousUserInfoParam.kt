/*
 * Identifies the target user by id; chatType stays null unless a caller assigns it after
 * construction.
 */
package club.brivoza.app.arrangement.model.request

import club.brivoza.app.arrangement.model.entity.ChatTypeEnum
import com.ch.base.net.params.BaseTokenParam

class GetAnonymousUserInfoParam(
    val targetId: String
) : BaseTokenParam() {
    var chatType: ChatTypeEnum? = null
}
