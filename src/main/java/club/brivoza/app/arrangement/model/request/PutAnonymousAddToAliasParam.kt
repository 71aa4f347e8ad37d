/*
 * Pairs a moment id with an inAlias flag; both are fixed at construction.
 */
package club.brivoza.app.arrangement.model.request

import com.ch.base.net.params.BaseTokenParam
import com.ch.base.net.params.JsonParam

class PutAnonymousAddToAliasParam(
    val momentId: String,
    val inAlias: Boolean
) : BaseTokenParam(), JsonParam
