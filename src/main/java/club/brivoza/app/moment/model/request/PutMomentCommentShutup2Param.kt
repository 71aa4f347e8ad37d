/*
 * Request for muting or unmuting someone in a post's comments; alias and userId start null and
 * shutup false, so callers set them after construction.
 */
package club.brivoza.app.moment.model.request

import com.ch.base.net.params.JsonParam

import java.io.Serializable

class PutMomentCommentShutup2Param(var momentId: String) : MomentBaseParam(momentId), JsonParam, Serializable {
    var alias: String? = null
    var shutup: Boolean = false
    var userId: String? = null
}
