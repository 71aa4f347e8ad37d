package club.brivoza.app.moment.model.request

import com.ch.base.net.params.JsonParam

/**
 * 修改折叠状态参数
 */
class PutMomentUserFoldParam(val momentId: String) : MomentBaseParam(momentId), JsonParam
