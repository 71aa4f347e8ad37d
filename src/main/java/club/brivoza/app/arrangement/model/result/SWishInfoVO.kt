/*
 * Holds a wish-info response and turns its two-level target location ids into one display name by
 * looking them up in a domain tree passed in by the caller.
 */
package club.brivoza.app.arrangement.model.result

import club.brivoza.app.arrangement.model.entity.SWishLabelIconVO
import club.brivoza.app.arrangement.model.entity.SWishLabelVO
import club.brivoza.app.arrangement.model.entity.SWishTimeFireTipVO
import club.brivoza.app.config.model.entity.SDomainVo
import com.ch.base.net.result.CommonResult

class SWishInfoVO : CommonResult {

    var targetLocL1: String? = null

    var targetLocL2: String? = null

    var wish: String? = null

    /**
     * “未想”的数量
     */
    var noWishNum: Int = 0

    var wishLabelData: ArrayList<SWishLabelVO>? = null

    var wishLabels: ArrayList<String>? = null

    var labelMap: HashMap<String, ArrayList<SWishLabelIconVO>>? = null

    var offset: Int = -1

    var wishInPool: Boolean? = false

    var timeFireWishTips: SWishTimeFireTipVO? = null

    /**
     * Ids are matched by comparing each entry's id.toString() with the stored strings, and the
     * result stays empty when nothing matches. For example, with targetLocL1 "11" and targetLocL2
     * "-1", it returns the name of the top-level entry whose id is 11.
     */
    fun getLocation(domain: ArrayList<SDomainVo>): String {
        var result = ""
        // targetLocL1 选择了省份并且 targetLocL2 市级别需要选择全部的情况
        if (targetLocL1 != "-2" && targetLocL2 == "-1") {
            for (l1 in domain) {
                if (l1.id.toString() == targetLocL1) {
                    result = l1.name
                    break
                }
            }
            return result
        }

        // Otherwise it finds the matching top-level entry and returns the name of its sub entry
        // with id targetLocL2, searching no other branch.
        for (l1 in domain) {
            if (l1.id.toString() == targetLocL1) {
                for (l2 in l1.sub) {
                    if (l2.id.toString() == targetLocL2) {
                        result = l2.name
                        break
                    }
                }
                break
            }
        }

        return result
    }
}
