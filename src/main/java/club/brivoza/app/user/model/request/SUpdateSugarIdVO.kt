/*
 * Serves both as a JSON request carrying sugarId and as a result whose remainDays defaults to
 * zero.
 */
package club.brivoza.app.user.model.request

import com.ch.base.net.params.BaseTokenParam
import com.ch.base.net.params.JsonParam
import com.ch.base.net.result.CommonResult

class SUpdateSugarIdVO(
   val sugarId: String
) : BaseTokenParam(), JsonParam, CommonResult {
   var remainDays:Int = 0
}
