/*
 * Request body reporting a duration for one coterie and whether it was viewed within
 * recommendations.
 */
package club.brivoza.app.moment.model.request

import com.ch.base.net.params.BaseTokenParam
import com.ch.base.net.params.JsonParam

class PutBehaviorRecordTopicStatisticsParam(val coterieId:String, val duration:Long, val inRecommend:Boolean):BaseTokenParam(), JsonParam
