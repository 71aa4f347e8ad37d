/*
 * Holds one recommended user's profile fields and derives display text from them. userInfo,
 * fullBust and showName assemble strings, filling "-" or a fallback for missing values. equals and
 * hashCode depend only on id, so hash-based collections treat two items with the same id as the
 * same user. firedImage updates an entry in pics in place, and interestStatusForStatis maps
 * interestStatus to a fixed label.
 */
package club.brivoza.app.recommend.model.entity

import android.text.TextUtils
import club.brivoza.app.common.model.entity.SUserImageVO
import club.brivoza.app.user.UserModule
import club.brivoza.app.user.model.entity.SLoveInfoVO
import club.brivoza.app.user.model.entity.SMomentThumbVO
import club.brivoza.app.usercenter.model.entity.BadgeEnum
import club.brivoza.app.usercenter.model.entity.UserSchool
import com.ch.base.BaseConfig
import com.ch.base.net.result.CommonResult

class SRecommendItemVO : CommonResult {
    var id: String? = null

    var nickName: String? = null
    var gender: String? = null
    var age: String? = null
    var certMode: String? = null
    var icon: String? = null
    var iconGif: String? = null
    var iconVideo: String? = null
    var distance: String? = null
    var height: String? = null
    var weight: String? = null
    var career: String? = null
    var constellation: String? = null
    var emotionStatus: String? = null
    var temperature: String? = null
    var myLabelMatchResult: Int = 0

    var pics: ArrayList<SUserImageVO>? = null
    var labels: ArrayList<String>? = null
    var wish: String? = null //心愿
    var wantLabels: ArrayList<String>? = null

    var loveInfo: SLoveInfoVO? = null
    var activeLocation: String? = null

    var canChat: Boolean = false
    var cantChat: Int = 0
    var chatReasonShow: String? = null
    var chatReasonSend: String? = null
    var interestStatus: String? = null //对对方感兴趣EACH_OTHER/SINGLE/BE_SINGLE/NO
    var blackStatus: EnumBlackStatus? = null
    var labelMatchDegree: Int = 0
    var momentThumbs: ArrayList<SMomentThumbVO>? = null //动态缩略图
    var momentPraiseCount: String? = null//喜欢数量
    var topWarnTips: String? = null//顶部提示

    var applyState: Int? = null

    var hasApplyTruth: Boolean = false
        private set

    var bustType: String? = null//胸型
    var bustSize: Int = 0//罩杯

    var picNoneReason: String? = null
    var school2: UserSchool? = null
    var locationPirvacy: Boolean = false
    var coordinatePrivacy: String? = null
    var logout: Boolean = false//用户是否已注销
    var ownedBadges: List<BadgeEnum>? = null //徽章信息
    var chatCertBadges: List<BadgeEnum>? = null //认证徽章信息
    var useSystemIcon: Boolean = false
    var viewPrivacy: Boolean = false

    /**
     * 用户是否隐身
     */
    var stealth: Boolean = false

    /**
     * 阅后即焚状态
     *
     * [VanishStatusConst.NO]
     * [VanishStatusConst.SINGLE]
     */
    var vanishStatus: String? = null

    val userInfo: String
        get() {
            var data = ""
            // Joins age, constellation and emotionStatus with " | ", using "-" for empty parts.
            // For example, age "22", no constellation and emotionStatus "single" give "22 | - |
            // single". An empty emotionStatus adds "- | ", so the result then ends with a
            // separator.
            data += (if (TextUtils.isEmpty(age)) "- | " else "$age | ")
            data += (if (TextUtils.isEmpty(constellation)) "- | " else "$constellation | ")
            data += (if (TextUtils.isEmpty(emotionStatus)) "- | " else emotionStatus)
            return data
        }

    val fullBust: String
        get() {
            var bustStr = ""
            // Size 100 always shows "保密". Size 101 shows bustType alone. Any other size is
            // followed by the type, so 75 and "B" give "75B". With no bustType, the result is "-",
            // and this includes size 101.
            if (bustSize == 100) {
                bustStr = "保密"
            } else if (bustSize == 101 && !TextUtils.isEmpty(bustType)) {
                bustStr = bustType!!
            } else if (!TextUtils.isEmpty(bustType)) {
                bustStr = bustSize.toString() + bustType
            } else {
                bustStr = "-"
            }
            return bustStr
        }

    /**
     * Equality compares only id, so two items whose ids are both null count as equal.
     */
    override fun equals(obj: Any?): Boolean {
        return if (obj is SRecommendItemVO) {
            obj.id == id

        } else super.equals(obj)
    }

    /**
     * Matches equals: items with equal ids get equal hashes, and a null id hashes to 0.
     */
    override fun hashCode(): Int {
        return id?.hashCode() ?: 0
    }

    val showName: String
        get() {
            // A memo stored for this id takes priority. Without one, nickName is used, then the
            // id, then "" when both are null.
            var name = UserModule.sharedController().getMemo(id)
            if (TextUtils.isEmpty(name)) {
                name = nickName ?: (id ?: "")
            }

            return name


        }

    val isMySelf: Boolean
        get() {
            return if (id != null && BaseConfig.uid != null) {
                // Compares the string form of BaseConfig.uid to id, ignoring case. It gives false
                // when either value is null.
                BaseConfig.uid.toString().equals(id!!, ignoreCase = true)
            } else false
        }

    val isFemale: Boolean
        get() {
            return "female".equals(gender, ignoreCase = true)
        }

    val isPicsEmpty: Boolean
        get() {
            // A null list counts as empty, the same as a list with no pictures.
            return pics?.isEmpty() ?: true
        }

    enum class EnumBlackStatus {
        NO, SINGLE, EACH_OTHER, BE_SINGLE
    }

    /**
     * Marks only the first picture whose id matches. When nothing matches or pics is null, nothing
     * changes.
     */
    fun firedImage(imageId: String) {
        val pics = this.pics
        if (pics != null) {
            for (img in pics) {
                if (img.id == imageId) {
                    img.fired = true
                    break
                }
            }
        }
    }

    /**
     * Any value other than SINGLE, EACH_OTHER or BE_SINGLE gives "未感兴趣". This includes null and
     * "NO".
     */
    fun interestStatusForStatis(): String {
        if (interestStatus != null) {
            if (interestStatus == "SINGLE") {
                return "感兴趣"
            } else if (interestStatus == "EACH_OTHER") {
                return "互感兴趣"
            } else if (interestStatus == "BE_SINGLE") {
                return "对我感兴趣"
            }
        }
        return "未感兴趣"
    }
}
