/*
 * A token request with one type string marked by the ReadOnlyField annotation.
 */
package club.brivoza.app.user.model.request

import com.ch.base.net.annotation.ReadOnlyField
import com.ch.base.net.params.BaseTokenParam

class PutUserSettingWaterParam(
   @field:ReadOnlyField
   val type: String
) : BaseTokenParam()
