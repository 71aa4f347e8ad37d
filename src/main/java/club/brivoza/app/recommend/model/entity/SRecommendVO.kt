/*
 * Result holder wrapping a nullable list of SRecommendItemVO, the type the card adapter binds.
 */
package club.brivoza.app.recommend.model.entity

import com.ch.base.net.result.CommonResult

class SRecommendVO :CommonResult{
    var recommendItems: ArrayList<SRecommendItemVO> ?= null
}
