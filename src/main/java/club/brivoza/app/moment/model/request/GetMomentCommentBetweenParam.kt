/*
 * Parameters for fetching the comments between two comment ids of a post, optionally under a
 * parent comment.
 */
package club.brivoza.app.moment.model.request

import com.ch.base.net.params.BaseTokenParam

/**
 * 获取选中评论id和定位评论id之间所有评论的参数
 *
 */
class GetMomentCommentBetweenParam(
        var momentId: String,
        var parentId: String?,
        var minId: String,
        var maxId: String
) :BaseTokenParam() {
    /**
     * The three-argument form leaves parentId null.
     */
    constructor(momentId:String, minId: String, maxId: String):this(momentId, null, minId, maxId)
}
