/*
 * Token-based request parameters, also marked JsonParam, holding a school name string and an
 * integer type.
 */
package club.brivoza.app.usercenter.model.request

import com.ch.base.net.params.BaseTokenParam
import com.ch.base.net.params.JsonParam

class PostSchoolCreateParam(val school: String, val type: Int) : BaseTokenParam(), JsonParam {
}
