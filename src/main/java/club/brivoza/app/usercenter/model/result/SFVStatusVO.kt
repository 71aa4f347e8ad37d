/*
 * Result object exposing a single integer status read from the JSON key status.
 */
package club.brivoza.app.usercenter.model.result

import com.ch.base.net.result.CommonResult
import com.google.gson.annotations.SerializedName

class SFVStatusVO : CommonResult {
    @SerializedName("status")
    val status: Int = 0//0可以申请 1已等级
}
