/*
 * Result object pairing a nullable list of icon strings and a nullable list of icon groups with an
 * integer offset that starts at 0.
 */
package club.brivoza.app.usercenter.model.result

import club.brivoza.app.usercenter.model.entity.SystemIconGroup

import com.ch.base.net.result.CommonResult

import java.util.ArrayList

class SSystemUserIconVO : CommonResult {
    var icons: ArrayList<String>? = null
    var offset = 0
    var groups: ArrayList<SystemIconGroup>? = null
}
