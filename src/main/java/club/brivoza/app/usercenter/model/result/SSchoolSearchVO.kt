/*
 * Result object holding a nullable list of school entities and a next offset.
 */
package club.brivoza.app.usercenter.model.result

import club.brivoza.app.usercenter.model.entity.SchoolEntity

import com.ch.base.net.result.CommonResult

import java.util.ArrayList

class SSchoolSearchVO : CommonResult {
    var items: ArrayList<SchoolEntity>? = null
    /**
     * Starts at -1.
     */
    val nextOffset = -1
}
