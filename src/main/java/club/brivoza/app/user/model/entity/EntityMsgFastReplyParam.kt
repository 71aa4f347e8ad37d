package club.brivoza.app.user.model.entity

import club.brivoza.app.moment.model.entity.SAliasVO
import java.io.Serializable

/**
 * Desc：快速回复评论
 */
class EntityMsgFastReplyParam(
    var momentId: String?,
    var parentCommentId: String?,
    var commentId: String?,
    var otherUserId: String?,
    var otherUserNickName:String?,
    var myAlias: SAliasVO?,
): Serializable
