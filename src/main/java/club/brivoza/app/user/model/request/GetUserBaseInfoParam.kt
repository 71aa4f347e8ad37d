package club.brivoza.app.user.model.request

import com.ch.base.net.params.BaseTokenParam

/**
 * description: 获取用户基本信息
 */
class GetUserBaseInfoParam(
   val fields: String?
) : BaseTokenParam()
