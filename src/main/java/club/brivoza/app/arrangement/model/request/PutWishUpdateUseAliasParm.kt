package club.brivoza.app.arrangement.model.request

import com.ch.base.net.params.BaseTokenParam
import com.ch.base.net.params.JsonParam

/**
 * Description: 愿望是否默认使用匿名名字
 */
class PutWishUpdateUseAliasParm(val useAlias: Boolean) : BaseTokenParam(), JsonParam
