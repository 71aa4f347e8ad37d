/*
 * Result carrying one handled media item, either a picture or a video, each nullable.
 */
package club.brivoza.app.moment.model.result

import club.brivoza.app.moment.model.entity.MomentPic
import club.brivoza.app.moment.model.entity.MomentVideo
import com.ch.base.net.result.CommonResult

class SDealMediaVO : CommonResult {
    var pic: MomentPic? = null
    var video: MomentVideo? = null
}
