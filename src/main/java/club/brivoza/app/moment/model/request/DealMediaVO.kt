/*
 * Request body naming one media item of a post by index string, post id and type.
 */
package club.brivoza.app.moment.model.request

import com.ch.base.net.params.BaseTokenParam
import com.ch.base.net.params.JsonParam

class DealMediaVO(val idx: String, val momentId: String, val type: String) : BaseTokenParam(), JsonParam
