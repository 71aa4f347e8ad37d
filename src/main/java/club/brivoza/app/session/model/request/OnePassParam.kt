/*
 * Immutable data-class request parameter holding an access token, mac and token, marked as
 * JsonParam.
 */
package club.brivoza.app.session.model.request

import com.ch.base.net.params.BaseParam
import com.ch.base.net.params.JsonParam

data class OnePassParam(val accessToken: String, val mac: String, val token: String) : BaseParam(), JsonParam
