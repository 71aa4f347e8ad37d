/*
 * Result extending CommonResult whose nullable list holds flat, ungrouped area code entries.
 */
package club.brivoza.app.session.model.result

import club.brivoza.app.session.model.entity.SPhoneAreaCodeVO
import com.ch.base.net.result.CommonResult

class SSearchAreaCodeVO : CommonResult {

    val list: ArrayList<SPhoneAreaCodeVO>? = null
}
