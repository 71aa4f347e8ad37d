/*
 * Response wrapper listing candidate items offered for selection.
 */
package club.brivoza.app.arrangement.model.result

import club.brivoza.app.arrangement.model.entity.SRecommendIconItemVO
import com.ch.base.net.result.CommonResult

/**
 * Description: 点击投期可以选择的投期人选
 */
class SRecommendIconVO : CommonResult {
    /**
     * Stays null until assigned.
     */
    var items: ArrayList<SRecommendIconItemVO>? = null
}
