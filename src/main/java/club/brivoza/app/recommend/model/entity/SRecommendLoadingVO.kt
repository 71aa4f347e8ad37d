/*
 * Nullable result holder pairing an SRecommendVO with two string label lists, the user's and the
 * recommended ones.
 */
package club.brivoza.app.recommend.model.entity

import com.ch.base.net.result.CommonResult

class SRecommendLoadingVO :CommonResult{
    var recommendVO: SRecommendVO ?= null //推荐
    var myLabels: ArrayList<String> ?= null //我的标签
    var recommendLabels: ArrayList<String> ?= null //推荐标签
}
