/*
 * Circle tab entry that extends SCoterieVO with display fields and identifies special tabs by
 * comparing its inherited name to MomentTabIdConst ids. Equality and hashing both use only name,
 * so two entries with the same name count as one in sets and maps, whatever their other fields
 * hold.
 */
package club.brivoza.app.moment.model.entity

import com.ch.base.net.annotation.ExcludeSerialized

/**
 * 圈子条目的实体类
 *
 */
open class SMomentTabVO : SCoterieVO() {

    var describe: String? = null

    var icon: String? = null

    var shortName: String? = null

    var regular: Boolean? = null

    var needShowTime: Boolean = false

    var cmsRecommend = false

    @ExcludeSerialized
    var _FromInput = false

    fun isNearby(): Boolean {
        // The constant is the receiver, so a null name yields false instead of throwing; the other
        // checks below work the same way.
        return MomentTabIdConst.NEARBY.equals(this.name)
    }

    fun isHot(): Boolean {
        return MomentTabIdConst.HOT.equals(this.name)
    }

    fun isMoreCoterie(): Boolean {
        return MomentTabIdConst.MORE_COTERIE.equals(this.name)
    }

    fun isTopic(): Boolean {
        return MomentTabIdConst.TOPIC.equals(this.name)
    }

    fun isSquare():Boolean{
        return MomentTabIdConst.SQUARE.equals(this.name)
    }

    fun isAllWorld():Boolean{
        return MomentTabIdConst.ALL_WORLD.equals(this.name)
    }

    fun isInterestUsers():Boolean{
        return MomentTabIdConst.INTEREST_USERS.equals(this.name)
    }

    fun isRecommend():Boolean{
        return MomentTabIdConst.RECOMMEND.equals(this.name)
    }

    fun isFocus():Boolean{
        return MomentTabIdConst.FOCUS.equals(this.name)
    }

    fun isOpenCert():Boolean{
        return MomentTabIdConst.OPEN_CERT.equals(this.name)
    }

    override fun equals(other: Any?): Boolean {
        if (other is SMomentTabVO) {
            // Kotlin's nullable equals makes two entries whose names are both null equal, matching
            // hashCode returning 0 for them.
            return this.name.equals(other.name)
        }
        return false
    }

    /**
     * Hashes by name alone, matching equals; a null name gives 0.
     */
    override fun hashCode(): Int {
        return name?.hashCode() ?: 0
    }

}
