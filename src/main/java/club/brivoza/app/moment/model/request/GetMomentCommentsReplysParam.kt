/*
 * Parameters for paging the replies to one main comment of a post, by offset and time, ordered by
 * a CommentOrderConstant code.
 */
package club.brivoza.app.moment.model.request

import com.ch.base.net.params.BaseTokenParam

/**
 * 获取帖子主评论的回复列表
 *
 */
class GetMomentCommentsReplysParam : BaseTokenParam {
    /**me comment moment Id **/
    lateinit var momentId: String
    lateinit var commentId: String
    var offset: Int = 0
    var time: Long = 0
    lateinit var commentOrder: String

    /**
     * The empty constructor leaves the lateinit fields unset; reading one before assignment throws
     * UninitializedPropertyAccessException, while offset and time start at 0.
     */
    constructor()

    constructor(momentId: String, commentId: String, offset: Int, time: Long, commentOrder: String) : this() {
        this.momentId = momentId
        this.commentId = commentId
        this.offset = offset
        this.time = time
        this.commentOrder = commentOrder
    }
}
