package club.brivoza.app.arrangement.model.request

import club.brivoza.app.arrangement.model.entity.ArrangeAge
import club.brivoza.app.usercenter.model.entity.BadgeEnum
import com.ch.base.net.params.BaseTokenParam
import com.ch.base.net.params.JsonParam

/**
 * Description: 修改演员条件
 */
class PutWishonditionUpdateParam(var targetAge: ArrangeAge?,
                                 var targetCertBadges: ArrayList<BadgeEnum>,
                                 var targetGender: String?,
                                 var targetLocL1: String?,
                                 var targetLocL2: String?,
                                 var targetDisMin: String,
                                 var targetWishFirst: Boolean) : BaseTokenParam(), JsonParam
