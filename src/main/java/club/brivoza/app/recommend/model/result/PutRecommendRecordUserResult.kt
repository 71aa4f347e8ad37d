/*
 * Result holder carrying the nullable interest status string returned after a record request.
 */
package club.brivoza.app.recommend.model.result

import com.ch.base.net.result.CommonResult

class PutRecommendRecordUserResult  :CommonResult{
    var interestStatus: String ?= null //记录后喜欢状态
}
