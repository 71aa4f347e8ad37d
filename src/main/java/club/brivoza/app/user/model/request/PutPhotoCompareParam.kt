/*
 * A token request with one id field marked by the ReadOnlyField annotation.
 */
package club.brivoza.app.user.model.request

import com.ch.base.net.annotation.ReadOnlyField
import com.ch.base.net.params.BaseTokenParam

data class PutPhotoCompareParam(
   @field:ReadOnlyField
   var id: String
): BaseTokenParam()
