/*
 * Holds moment and comment identifiers, flags and counts for serialization; every field is null
 * until it is set.
 */
package club.brivoza.app.user.model.entity

import club.brivoza.app.moment.model.entity.SAliasVO
import java.io.Serializable

class SMessageMomentVO : Serializable {
    var commentClosed: Boolean? = null
    var commentId: String? = null
    var momentDeleted: Boolean? = null
    var momentId: String? = null
    var myAlias: SAliasVO? = null
    var parentCommentId: String? = null
    var praiseCount: Int? = null
    var praised: Boolean? = null

}
