/*
 * Result object for one badge certification that maps its badge kind and result to a drawable and
 * a display title. getBadgeIcon picks a light icon only when result is pass and a gray one
 * otherwise, while getTitle looks at badge alone. Both methods fall back to the faceReal values
 * for any badge not listed in their when blocks.
 */
package club.brivoza.app.usercenter.model.result

import club.brivoza.app.R
import club.brivoza.app.usercenter.model.entity.BadgeChannel
import club.brivoza.app.usercenter.model.entity.BadgeEnum
import club.brivoza.app.usercenter.model.entity.BadgeResultEnum

import com.ch.base.net.result.CommonResult

class CertBadgeVO : CommonResult {
    var nextDayCount = 0//再过多少天可以认证
    var userId = 0//用户的Id
    /**
     * Defaults to faceReal, so an object whose badge is never set shows the faceReal icon and
     * title.
     */
    var badge: BadgeEnum = BadgeEnum.faceReal
    var failReason: String = ""//认证失败理由
    /**
     * Any value other than pass, including the default none, sends getBadgeIcon to the gray
     * branch.
     */
    var result: BadgeResultEnum =
        BadgeResultEnum.none//认证的结果
    var channel: BadgeChannel =
        BadgeChannel.none//认证渠道
    var relationId: String = ""//绑定关系id
    var badgeDescription: String = ""//徽章

    /**
     * Example: richProve with result pass gives the light wealth icon, and richProve with result
     * none gives the gray one.
     */
    fun getBadgeIcon(): Int {
        // This starting value is also what an unlisted badge gets in both branches, so such a
        // badge shows the light icon even when it has not passed.
        var icon = R.drawable.ic_headcertification_light_55pt
        if (result == BadgeResultEnum.pass) {
            // 成功
            icon = when (badge) {
                BadgeEnum.faceReal -> R.drawable.ic_headcertification_light_55pt
                BadgeEnum.realUser -> R.drawable.ic_facedistinguish_light_55pt
                BadgeEnum.faceValue -> R.drawable.ic_facevalueauthentication_light_55pt

                BadgeEnum.richProve -> R.drawable.ic_wealthlevel_light_55pt
                BadgeEnum.famousSchool -> R.drawable.ic_culturelevel_light_55pt
                BadgeEnum.powerV -> R.drawable.ic_influencelevel_light_55pt
                else -> icon
            }
        } else {
            // 非成功
            icon = when (badge) {
                BadgeEnum.faceReal -> R.drawable.ic_headcertification_gray_55pt
                BadgeEnum.realUser -> R.drawable.ic_facedistinguish_gray_55pt
                BadgeEnum.faceValue -> R.drawable.ic_facevalueauthentication_gray_55pt

                BadgeEnum.richProve -> R.drawable.ic_wealthlevel_gray_55pt
                BadgeEnum.famousSchool -> R.drawable.ic_culturelevel_gray_55pt
                BadgeEnum.powerV -> R.drawable.ic_influencelevel_gray_55pt
                else -> icon
            }
        }

        return icon
    }

    /**
     * Unlike the icon, the title ignores result, so a failed and a passed certification of the
     * same badge share one title.
     */
    fun getTitle(): String {
        var title = "头像认证"

        title = when (badge) {
            BadgeEnum.faceReal -> "头像认证"
            BadgeEnum.realUser -> "真人识别"
            BadgeEnum.faceValue -> "颜值认证"

            BadgeEnum.richProve -> "财富认证"
            BadgeEnum.famousSchool -> "名校认证"
            BadgeEnum.powerV -> "大V认证"
            else -> title
        }

        return title
    }
}
