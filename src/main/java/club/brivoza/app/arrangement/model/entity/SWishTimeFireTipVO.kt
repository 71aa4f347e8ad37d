package club.brivoza.app.arrangement.model.entity

import java.io.Serializable

/**
 * 报名倒计时浮层
 */
class SWishTimeFireTipVO(
    var icons: List<SWishLabelIconVO>? = null,
    var title: String? = null,
    var totalCount: String? = null
) : Serializable
