/*
 * Holds one matched user's profile fields and derives a display name from them. showName prefers
 * the alias, then a locally stored memo looked up by id, then the nickname.
 */
package club.brivoza.app.arrangement.model.result

import android.text.TextUtils
import club.brivoza.app.user.UserModule
import com.ch.base.net.result.CommonResult

/**
 * Description: 匹配到的用户信息VO
 */
class SArrangeUserVO : CommonResult {

    val showName: String?
        get() {
            // The memo lookup runs even when an alias exists; id.toString() turns a null id into
            // the text "null" for the lookup.
            var showName: String? = UserModule.sharedController().getMemo(id.toString())
            // A non-null alias, even an empty one, overrides both memo and nickname.
            if (alias == null) {
                // Example: alias null, memo empty, nickName null gives an empty string rather than
                // null.
                if (TextUtils.isEmpty(showName)) {
                    showName = nickName?: ""
                }
            } else {
                showName = alias
            }
            return showName
        }

    /**
     * Exact, case-sensitive comparison; a null or any other gender counts as not male.
     */
    fun isMale() = gender == "male"

    /**
     * 用户ID
     */
    var id: String? = null
    /**
     * 昵称
     */
    var nickName: String? = null
    /**
     * 别名
     */
    var alias: String? = null
    /**
     * 头像
     */
    var icon: String? = null
    /**
     * 性别
     */
    var gender: String? = null
    /**
     * 活动时间
     */
    var activeTime: String? = null

    /**
     * 发布的愿望
     */
    var wish: String? = null

    /**
     * 马甲群组进入时间
     */
    var enterTime: Long? = 0

    /**
     * 是否隐身在名单内
     */
    var inVisible: Boolean? = false

    /**
     * 应用状态
     */
    var applyState: Int? = 0

    /**
     * 爱情观
     */
    var loveViewpoint: String? = null

    /**
     * 是否是自己
     */
    var isSelf: Boolean? = false

    /**
     * 是否是匿名用户
     */
    var anonymous: Boolean? = false

    /**
     * 是否只是用户本人可见
     */
    var viewPrivacy: Boolean? = false


    /**
     * 描述
     */
    var subInfo: String? = null

    /**
     * 是否有认证
     */
    var certs: Boolean? = false
}
