/*
 * Token-based request body carrying a single coterie id.
 */
package club.brivoza.app.moment.model.request

import com.ch.base.net.params.BaseTokenParam
import com.ch.base.net.params.JsonParam

class CTopicFoldVO(val coterie: String) : BaseTokenParam(), JsonParam
