/*
 * A response body whose MsgTip list stays null until it is filled.
 */
package club.brivoza.app.user.model.entity

import com.ch.base.net.result.CommonResult
import java.io.Serializable

class SAndroidMsgTipsVO : CommonResult, Serializable {
    var tipList: ArrayList<MsgTip>? = null

}
