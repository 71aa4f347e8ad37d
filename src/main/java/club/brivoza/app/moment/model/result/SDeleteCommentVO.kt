/*
 * Result of deleting a comment, carrying the moment and the parent comment, both null until set.
 */
package club.brivoza.app.moment.model.result

import club.brivoza.app.moment.model.entity.SMomentCommentItemVO
import club.brivoza.app.moment.model.entity.SMomentItemVO
import com.ch.base.net.result.CommonResult

class SDeleteCommentVO : CommonResult {
    var moment: SMomentItemVO? = null
    var parentComment: SMomentCommentItemVO? = null
}
