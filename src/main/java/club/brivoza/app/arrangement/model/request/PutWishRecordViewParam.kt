/*
 * Holds a HashSet of user ids, so duplicate ids collapse into a single entry.
 */
package club.brivoza.app.arrangement.model.request

import com.ch.base.net.params.BaseTokenParam
import com.ch.base.net.params.JsonParam
import java.util.HashSet

class PutWishRecordViewParam(
    val userIds: HashSet<String>
) : BaseTokenParam(), JsonParam
