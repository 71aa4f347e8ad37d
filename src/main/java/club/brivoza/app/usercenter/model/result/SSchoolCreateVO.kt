/*
 * Result object returning a nullable province id and school name, both null by default.
 */
package club.brivoza.app.usercenter.model.result

import com.ch.base.net.result.CommonResult

class SSchoolCreateVO : CommonResult {
    val provinceId: String? = null
    val school: String? = null
}
