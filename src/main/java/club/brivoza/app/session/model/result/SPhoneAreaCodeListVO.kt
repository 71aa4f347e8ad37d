/*
 * Result extending CommonResult whose nullable list holds area codes grouped by first letter.
 */
package club.brivoza.app.session.model.result

import club.brivoza.app.session.model.entity.SFirstLetterVO
import com.ch.base.net.result.CommonResult

class SPhoneAreaCodeListVO : CommonResult {

    val list: ArrayList<SFirstLetterVO>? = null

}
