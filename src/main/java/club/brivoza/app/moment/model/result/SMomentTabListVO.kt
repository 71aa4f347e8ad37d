/*
 * Result grouping moment tabs into special-focus, own-coterie and own-tab lists, plus
 * recentViewTab as a string; every field starts null.
 */
package club.brivoza.app.moment.model.result

import club.brivoza.app.moment.model.entity.SMomentTabVO
import com.ch.base.net.result.CommonResult

class SMomentTabListVO : CommonResult {

    var specialFocus: ArrayList<SMomentTabVO>? = null

    var myCoteries: ArrayList<SMomentTabVO>? = null

    var myTabs: ArrayList<SMomentTabVO>? = null

    var recentViewTab: String? = null

}
