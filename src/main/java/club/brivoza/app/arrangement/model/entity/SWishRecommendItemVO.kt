/*
 * Holds one recommended user or wish entry as a serializable value object, with profile, wish,
 * moment and timing fields filled from network data. Display helpers derive text from these
 * fields. Names fall back from a memo to the trimmed name to the id, the icon choice prefers the
 * gif, and follow counts are shortened above 9999. Timer fields hold milliseconds, which
 * getTimeString shows as seconds with one decimal. Equality compares id or userId depending on
 * useWish, and getItemType supplies the list item type, which defaults to 0.
 */
package club.brivoza.app.arrangement.model.entity

import android.text.TextUtils

import club.brivoza.app.arrangement.model.impl.WishRecommendItemInterface
import club.brivoza.app.common.model.entity.SUserImageVO
import club.brivoza.app.recommend.model.entity.MomentPicForWishBO
import club.brivoza.app.user.model.entity.EnumInterestStatus
import club.brivoza.app.user.UserModule
import club.brivoza.app.utils.isNotEmptyList

import com.ch.base.net.annotation.ExcludeSerialized

import java.io.Serializable
import java.math.RoundingMode
import java.text.DecimalFormat
import kotlin.math.floor

class SWishRecommendItemVO : WishRecommendItemInterface, Serializable {
    var activeLocation: String? = null
    var activeTime: String? = null
    var age: String? = null
    var anonymousAlbums: ArrayList<AnonymousAlbumVO>? = null
    var applyState: String? = null
    var career: String? = null
    var career0: String? = null
    var career1: String? = null
    var certMode: String? = null
    var distance: String? = null

    var gender: String? = null
    var height: String? = null
    var icon: String? = null
    var iconGif: String? = null
    var iconVideo: String? = null
    var id: String? = null
    var joinTypes: ArrayList<JoinTypesEnum>? = null
    var labels: ArrayList<String>? = null
    var momentAlbums :ArrayList<MomentPicForWishBO>? = null
    var momentCount: Int = 0
    var momentPraiseCount: Int = 0

    var name: String? = null
    var useAlias: Boolean = false
    var userId: String? = null
    var useWish: Boolean = false
    var useSystemIcon:Boolean = true
    var wantLabels: ArrayList<String>? = null
    var weight: String? = null
    var userPics: ArrayList<SUserImageVO>? = null
    var viewPrivacy: Boolean? = null
    var wishDoodles: ArrayList<WishDoodle>? = null
    var wish: String? = null
    var userSchool: String? = null
    var inDetailCount: Int = 0
    var isLikedRecommend: Boolean = false

    var takeTime = 0L
    var takeTimeTotal = 0L

    /**
     * Base follow status; getInterStatus uses it only while interestStatusChanged is null.
     */
    var interestStatus: EnumInterestStatus? = EnumInterestStatus.NO
    //用户关注状态发生变化时生效
    var interestStatusChanged: EnumInterestStatus? = null

    var hasApplyTruth = false

    var checkFireTime = 0L
    var checkVideoTime = 0L

    //报名计划倒计时
    var wishFireRestTime: Long? = null

    private var pauseCountDown: Boolean = false

    @ExcludeSerialized
    var _updateFireDataTime: Long = 0L

    //是否热门推荐
    var hot: Boolean = false
    var changePhotoCount: Int = 0
    //照片命中次数
    var hitMomentPicCount : Int = 0
    //今日关注变化次数
    var todayFollowCount : Int = 0
    /**
     * 是否删除对象
     */
    var isDeleted = false
    /**
     * 是否有说话的冲动
     */
    var handsUp = false

    /**
     * -1 means no type was given, which is what the no-arg constructor leaves.
     */
    private var itemType = -1


    constructor(){

    }
    constructor(type: Int){
        itemType = type
    }

    /**
     * Maps the -1 sentinel to 0, so items built without a type report type 0.
     */
    override fun getItemType(): Int {
        if (itemType != -1) {
            return itemType
        } else {
            return 0
        }
    }

    fun getContent(): String {
        if (wish == null) return ""
        return wish!!
    }

    /**
     * Prefers the changed status; if it and interestStatus are both null, the !! throws a
     * NullPointerException.
     */
    fun getInterStatus(): EnumInterestStatus {

        return interestStatusChanged ?: interestStatus!!
    }

    /**
     * Trims characters up to and including space; with a null or empty name it returns the id as
     * text, which is "null" when id is null.
     */
    fun getNickName(): String {
        if (!TextUtils.isEmpty(this.name)) return name!!.trim { it <= ' ' }

        return this.id.toString()
    }

    /**
     * Alias entries skip the memo lookup entirely; otherwise a non-empty memo stored for userId is
     * used, trimmed, ahead of the nickname.
     */
    fun getShowName(): String {
        if (useAlias) return getNickName()

        val memoName = UserModule.sharedController().getMemo(userId.toString())
        return if (!TextUtils.isEmpty(memoName)) {
            memoName!!.trim { it <= ' ' }
        } else {
            getNickName()
        }
    }

    /**
     * 是否女生
     * @return true ： 是， false ： 不是
     */
    fun isFemale(): Boolean {
        // Case-insensitive, so "Female" also counts; a null gender gives false.
        return "female".equals(gender, true)
    }

    /**
     * 性别替代代词
     */
    fun genderStr(): String {
        // 他/她
        return if (isFemale()) "她" else "他"
    }

    /**
     * The key depends on this object's useWish: the wish id when true, else userId; a null or
     * empty key makes the result false.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is SWishRecommendItemVO) return false
        return if (useWish) {
            !TextUtils.isEmpty(id) && other.id == id
        } else {
            !TextUtils.isEmpty(userId) && other.userId == userId
        }
    }

    fun isChatType(): Boolean {
        // True when there are two or more join types, or when the only one is chat; a null or
        // empty list gives false.
        if (joinTypes.isNotEmptyList() && (joinTypes!!.size > 1 || (joinTypes!![0] == JoinTypesEnum.chat))) return true

        return false
    }

    fun checkFireTimeStr(): String {
        return getTimeString(checkFireTime)
    }

    fun checkVideoTimeStr(): String {
        return getTimeString(checkVideoTime)
    }

    fun takeTimeStr(): String {
        // Time since takeTime plus the earlier accumulated takeTimeTotal, in milliseconds.
        val duration = System.currentTimeMillis() - takeTime + takeTimeTotal
        return getTimeString(duration)
    }

    fun getTimeString(time: Long): String {
        // Whole seconds, a dot, then the tenths digit: 12345 ms gives "12.3", and 800 ms gives
        // "0.8".
        val timeStr = "${time / 1000}.${time / 100 % 10}"
        return timeStr
    }

    override fun hashCode(): Int {
        var result = certMode?.hashCode() ?: 0
        result = 31 * result + (activeTime?.hashCode() ?: 0)
        result = 31 * result + (distance?.hashCode() ?: 0)
        result = 31 * result + (gender?.hashCode() ?: 0)
        result = 31 * result + (age?.hashCode() ?: 0)
        result = 31 * result + (icon?.hashCode() ?: 0)
        result = 31 * result + (iconGif?.hashCode() ?: 0)
        result = 31 * result + (iconVideo?.hashCode() ?: 0)
        result = 31 * result + (id?.hashCode() ?: 0)
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + useAlias.hashCode()
        result = 31 * result + (userId?.hashCode() ?: 0)
        result = 31 * result + (wish?.hashCode() ?: 0)
        result = 31 * result + useSystemIcon.hashCode()
        result = 31 * result + momentCount
        result = 31 * result + (viewPrivacy?.hashCode() ?: 0)
        result = 31 * result + (applyState?.hashCode() ?: 0)
        result = 31 * result + (userPics?.hashCode() ?: 0)
        result = 31 * result + momentPraiseCount
        result = 31 * result + (wishDoodles?.hashCode() ?: 0)
        result = 31 * result + (wishFireRestTime?.hashCode() ?: 0)
        return result
    }

    /**
     * 加载到数据后，资料mask的情况
     */
    fun hasViewPermission(): Boolean = viewPrivacy != true || applyState == "1"

    fun hasPhoto(): Boolean {
        // && binds before ||, so non-alias entries need userPics and alias entries need
        // anonymousAlbums.
        return !useAlias && userPics.isNotEmptyList() || useAlias && anonymousAlbums.isNotEmptyList()
    }

    // 超过 9999 时以 k / w 缩写显示
    var followCount: String? = null
        get() {
            // Example: "12345" becomes 123.45 after /100, floors to 123, and /10 gives "12.3k";
            // "150000" becomes 150 after /1000 and formats as "15w". A non-numeric string makes
            // toFloat throw. Values up to 9999 return the raw string, or "0" when it is null.
            var count = field?.toFloat() ?: 0f
            return if (count > 9999 && count <= 99999) {
                val df1 = DecimalFormat("0.#k")
                df1.roundingMode = RoundingMode.DOWN
                df1.format(floor((count / 100).toDouble()) /10)
            } else if (count > 99999) {
                val df1 = DecimalFormat("0.#w")
                df1.roundingMode = RoundingMode.DOWN
                df1.format(floor((count / 1000).toDouble()) /10)
            } else {
                field ?: "0"
            }

        }

    /**
     * Returns the gif icon when it is non-empty, else the static icon, which may be null.
     */
    fun getShowIcon(): String? {
        return if (iconGif.isNullOrEmpty()) icon else iconGif
    }
}
