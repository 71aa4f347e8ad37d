/*
 * Result object with nullable md5 and province id strings and a nullable list of school strings.
 */
package club.brivoza.app.usercenter.model.result

import com.ch.base.net.result.CommonResult

import java.util.ArrayList

class SSchoolVO : CommonResult {
    val md5: String? = null
    val provinceId: String? = null
    val schools: ArrayList<String>? = null
}
