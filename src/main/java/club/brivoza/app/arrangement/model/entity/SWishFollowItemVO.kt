/*
 * Follow-list entry that plugs into the CountDownItem contract. getTaskId keys the countdown by
 * userId, getLeftTime and setLeftTime read and write fireRestTime, and getDateTime returns
 * _getDateTime. That timestamp is taken from SystemClock.elapsedRealtime when the object is
 * created and is kept out of serialization, so it marks when this copy was built on this device,
 * counted since boot. Equality and hashing both use userId only.
 */
package club.brivoza.app.arrangement.model.entity

import android.os.SystemClock

import club.brivoza.app.arrangement.adapter.CountDownItem

import com.ch.base.net.annotation.ExcludeSerialized
import com.ch.base.net.result.CommonResult

/**
 * 跟踪的愿望列表
 */
class SWishFollowItemVO : CountDownItem, CommonResult {
    /**
     * 用户id
     */
    var userId: String? = null
    /**
     * 是否使用别名
     */
    var useAlias: Boolean? = null
    /**
     * 申请状态
     */
    var applyState: String? = null
    var chatDrawFlag = false// false:未展示过入口 true: 展示过入口
    var hitCount = 1 //同向统计
    var icon: String? = null
    var name: String? = null
    var userPics: java.util.ArrayList<AnonymousAlbumVO>? = null
    /**
     * 是否使用系统头像 true 系统  false 用户上传
     */
    var useSystemIcon: Boolean? = null
    /** 倒计时剩余时间 */
    var fireRestTime = 0L

    /**
     * Same as !viewPrivacy || applyState == "1"; e.g. privacy on with applyState "0" denies
     * viewing.
     */
    fun hasViewPermission(): Boolean {
        return !viewPrivacy || (viewPrivacy && (applyState == "1"))
    }

    /**
     * 是否申请过隐私
     */
    var hasApplyTruth = false

    /**
     * 是否开启隐私
     */
    var viewPrivacy = false
    /**
     * 本地记录 上次获取的时间
     */
    @field:ExcludeSerialized
    var _getDateTime = SystemClock.elapsedRealtime()
    var age = 0
    var certMode: String? = null
    var constellation: String? = null
    var distance: String? = null
    var emotionStatus: String? = null
    var followTime: Long? = null
    var gender: String? = null
    var activeTime: String? = null

    /**
     * Exact, case-sensitive match, so "Female" yields false and getGenderStr then gives 他.
     */
    fun isFemale(): Boolean {
        return "female" == this.gender
    }

    fun getGenderStr(): String {
        return if (isFemale()) "她" else "他"
    }

    /**
     * A null userId yields "-1", so all items without an id share one task id.
     */
    override fun getTaskId(): String {
        return userId ?: "-1"
    }

    override fun pause() {
    }

    override fun getLeftTime(): Long {
        return this.fireRestTime
    }

    override fun getDateTime(): Long {
        return _getDateTime
    }

    override fun setLeftTime(fireRestTime: Long) {
        this.fireRestTime = fireRestTime
    }

    override fun getContent(): String {
        return ""
    }

    /**
     * Two items whose userId values are both null compare equal.
     */
    override fun equals(obj: Any?): Boolean {
        return obj is SWishFollowItemVO && obj.userId == this.userId
    }

    override fun hashCode(): Int {
        return userId?.hashCode() ?: 0
    }
}
