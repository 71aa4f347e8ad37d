/*
 * Defines three comment ordering codes and turns a code into a user-facing label, with separate
 * wording for main comments and for replies.
 */
package club.brivoza.app.moment.model.menum

class CommentOrderConstant {
    companion object {
        const val OLD_FIRST      ="old_first"  //先看旧评论
        const val NEW_FIRST      ="new_first"
        const val PRAISE_FIRST   ="praise_first"
        fun getMomentOrderText(order: String): String {
            // An unknown code such as "xyz" falls through to else and gets the same old-first
            // label as OLD_FIRST.
            return when (order) {
                NEW_FIRST -> "先看新评论"
                PRAISE_FIRST -> "按点赞数排序"
                OLD_FIRST -> "先看旧评论"
                else -> "先看旧评论"
            }
        }

        fun getReplyCommentOrderText(order: String): String {
            return when (order) {
                NEW_FIRST -> "先看新回复"
                PRAISE_FIRST -> "按点赞数排序"
                OLD_FIRST -> "先看旧回复"
                else -> "先看旧回复"
            }
        }
    }
}
