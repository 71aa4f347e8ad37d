/*
 * Request parameter that adds no fields of its own, only combining BaseTokenParam and JsonParam.
 */
package club.brivoza.app.recommend.model.request

import com.ch.base.net.params.BaseTokenParam
import com.ch.base.net.params.JsonParam

class PutRecommendCleanParam : BaseTokenParam(), JsonParam
