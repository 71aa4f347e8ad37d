/*
 * Request parameter that records a like or a pass on one user, carrying the record type and that
 * user's ID.
 */
package club.brivoza.app.recommend.model.request

import com.ch.base.net.params.BaseTokenParam
import com.ch.base.net.params.JsonParam

class PutRecommendRecordUserParam (isInterestStatus: Boolean, userId: String) : BaseTokenParam(), JsonParam {
    var recordType: String   //记录类型：record_interest：心动;record_uninterest：非心动
    var userId: String  //用户ID

    init {
        // Maps the flag to one of two fixed strings: true gives record_interest, false gives
        // record_uninterest.
        this.recordType = if (isInterestStatus) "record_interest" else "record_uninterest"
        this.userId = userId
    }
}
