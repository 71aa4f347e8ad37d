/*
 * Result holder with three nullable strings: a popup title and two counts, kept as text rather
 * than numbers.
 */
package club.brivoza.app.recommend.model.entity

import com.ch.base.net.result.CommonResult

class SRecommendResultVO :CommonResult{
    var textRecommendTag: String ?= null   //弹框推荐标题
    var todayInterestCount: String ?= null   //今日心动
    var todayRecordCount: String ?= null   //超过全球
}
