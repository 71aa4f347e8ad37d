/*
 * Token-based request parameters, also marked JsonParam, carrying two nullable URL strings and a
 * non-null type string.
 */
package club.brivoza.app.usercenter.model.request

import com.ch.base.net.params.BaseTokenParam
import com.ch.base.net.params.JsonParam

class FvGetTokenParam(
        var originalUrl: String?,
        var iconFurUrl: String?,
        var type: String
) : BaseTokenParam(), JsonParam
