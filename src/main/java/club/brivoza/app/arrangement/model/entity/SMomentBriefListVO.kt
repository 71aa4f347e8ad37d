/*
 * CommonResult subclass carrying a nullable list of SMomentBriefVO items and a nullable time
 * value.
 */
package club.brivoza.app.arrangement.model.entity

import com.ch.base.net.result.CommonResult

import java.util.ArrayList

class SMomentBriefListVO : CommonResult {
    var items: ArrayList<SMomentBriefVO>? = null

    /**
     * 响应result中API请求时间 毫秒数
     */
    var time: Long? = null
}
