/*
 * Describes one user behavior on a post for reporting, built from a RecordMomentType code, the
 * post id, a recommended-feed flag and an optional duration.
 */
package club.brivoza.app.moment.model.request

import com.ch.base.net.params.BaseTokenParam
import com.ch.base.net.params.JsonParam

/**
 * 行为类型上报
 */
class CMomentBehaviorRecordVO @JvmOverloads constructor(
    val type: String,        /**[club.brivoza.app.moment.model.menum.RecordMomentType]**/
    val inRecommend: Boolean,/**是否在首页推荐类**/
    val momentId: String,    /**帖子id**/
    val duration: Long? = null
) : BaseTokenParam(), JsonParam {

    /**
     * Equality and hashing use type, post id and recommend flag but not duration, so in a HashSet
     * two records differing only by duration count once and the first one added stays.
     */
    override fun equals(other: Any?): Boolean {
        return other is CMomentBehaviorRecordVO
                && other.type == this.type
                && other.momentId == this.momentId
                && other.inRecommend == this.inRecommend
    }

    override fun hashCode(): Int {
        var result = type.hashCode()
        result = 31 * result + inRecommend.hashCode()
        result = 31 * result + momentId.hashCode()
        return result
    }
}
