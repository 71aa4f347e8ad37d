package club.brivoza.app.moment.model.request

import com.ch.base.net.params.BaseTokenParam

/**
 *  获取以该评论为上下文的在某评论之后的评论
 */
class GetMomentCommentContextParam(
   var momentId: String,
   var commentId: String,
   var minId: String
) :BaseTokenParam()
