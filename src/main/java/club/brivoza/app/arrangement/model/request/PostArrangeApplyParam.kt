/*
 * Declares no fields of its own, only BaseTokenParam and the JsonParam interface.
 */
package club.brivoza.app.arrangement.model.request

import com.ch.base.net.params.BaseTokenParam
import com.ch.base.net.params.JsonParam

class PostArrangeApplyParam : BaseTokenParam(), JsonParam
