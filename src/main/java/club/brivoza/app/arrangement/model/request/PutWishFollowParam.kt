/*
 * A follow flag for a wish id, paired with a hit count; all three are read-only.
 */
package club.brivoza.app.arrangement.model.request

import com.ch.base.net.params.BaseTokenParam
import com.ch.base.net.params.JsonParam

class PutWishFollowParam(
    val follow: Boolean,
    val wishId: String,
    val hitCount: Int
) : BaseTokenParam(), JsonParam
