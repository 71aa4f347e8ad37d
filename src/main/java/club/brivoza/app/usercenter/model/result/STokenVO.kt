/*
 * Result object reading ticketId and token from JSON keys of the same names; both start as empty
 * strings.
 */
package club.brivoza.app.usercenter.model.result

import com.ch.base.net.result.CommonResult
import com.google.gson.annotations.SerializedName

class STokenVO : CommonResult {
    @SerializedName("ticketId")
    val ticketId = ""

    @SerializedName("token")
    val token = ""
}
