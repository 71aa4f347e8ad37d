/*
 * Topic list entry for moment lists with item type 237, holding its circle, hot pictures, hot
 * users, participation count and topic type. The is-checks compare topicType with fixed strings,
 * so a null or unknown type makes all of them false. Equality needs the same type and the same
 * non-empty circle name.
 */
package club.brivoza.app.moment.model.entity

import android.text.TextUtils
import club.brivoza.app.moment.MomentListDataInterface
import com.ch.base.net.annotation.ExcludeSerialized

/**
 * 话题列表的实体类
 *
 */
class STopicItemVO : MomentListDataInterface {

    //圈子信息
    var coterie: SMomentTabVO? = null
        private set

    //热门话题内容
    var hotPics: ArrayList<STopicHotPicVO>? = null
        private set

    //参与人员
    var hotUsers: ArrayList<STopicHotUserVO>? = null
        private set

    //话题参与数
    var momentNum: String? = null
        private set

    //话题的类型 official 官方话题 hot 热门话题 newest 最新话题 recommend 推荐话题
    var topicType: String? = null
        private set

    //额外的字段. 默认为false
    @ExcludeSerialized
    var _fromOfficialList: Boolean = false
    @ExcludeSerialized
    var _icon: Int? = null



    fun isOfficial(): Boolean {
        return topicType != null && topicType == "official"
    }

    fun isNewest(): Boolean {
        return topicType != null && topicType == "newest"
    }

    fun isHot(): Boolean {
        return topicType != null && topicType == "hot"
    }

    fun isRecommend(): Boolean {
        return topicType != null && topicType == "recommend"
    }

    override fun getItemType(): Int {
        return 237
    }

    override fun equals(other: Any?): Boolean {
        if (other is STopicItemVO) {
            // An entry whose circle name is null or empty compares unequal to every entry.
            return topicType == other.topicType && !TextUtils.isEmpty(coterie?.name)
                    && !TextUtils.isEmpty(other.coterie?.name) && coterie?.name == other.coterie?.name
        }
        return false
    }

    override fun hashCode(): Int {
        // Built from the fields equals compares; null members add 0.
        var result = coterie?.name?.hashCode() ?: 0
        // Hash mixes the same two fields equals compares, so entries equal by type and circle name
        // hash alike.
        result = 31 * result + (topicType?.hashCode() ?: 0)
        return result
    }


}
