package club.brivoza.app.arrangement.model.request

import club.brivoza.app.arrangement.model.entity.WishDoodle
import com.ch.base.net.params.BaseTokenParam
import com.ch.base.net.params.JsonParam

/**
 * Description: 修改演员意愿
 */
class PutWishUpdateeParam(
        var targetGender: String? = null,
        var useAlias: Boolean,
        var wish: String,
        var wishDoodles: List<WishDoodle>? = null,
        var wishLabels: List<String>? = null,
        var wishInDetail: Boolean?,
        var joinTypes: HashSet<String>
) : BaseTokenParam(), JsonParam
