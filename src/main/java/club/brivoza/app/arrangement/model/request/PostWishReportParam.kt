/*
 * Identifies the reported wish by id; the report type is optional and can be changed later.
 */
package club.brivoza.app.arrangement.model.request

import com.ch.base.net.params.BaseTokenParam
import com.ch.base.net.params.JsonParam

class PostWishReportParam(
    val wishId: String,
    var type: String? = null
) : BaseTokenParam(), JsonParam
