/*
 * Serializable avatar entry for a user, holding icon variants, name, gender and a wish-fire
 * refresh time. Identity rests on userId alone, so sets and lists that use equals treat entries
 * for the same user as one. _getTime is kept out of serialization by its annotation.
 */
package club.brivoza.app.arrangement.model.entity

import club.brivoza.app.utils.isNotEmpty

import com.ch.base.net.annotation.ExcludeSerialized

import java.io.Serializable

/**个人中心下首页和预览界面用户头像展示实体类**/
class SRecommendIconItemVO : Serializable {
    /**
     * 头像(@Nullable)
     * 如果开启了匿名且未设置系统头像,返回null
     *
     * @return 头像 或者 null
     */
    var icon: String? = null
    /**
     * 头像GIF
     */
    var iconGif: String? = null
    /**
     * 头像VIDEO
     */
    var iconVideo: String? = null
    /**
     * 用户名
     */
    var name: String? = null
    /**
     * 是否使用系统头像 true:系统 false:用户
     */
    var useSystemIcon: Boolean? = null
    /**
     * 用户ID
     */
    var userId: String? = null
    /**
     * 愿望火焰刷新时间
     */
    var wishFireRestTime: Long = 0
    /**
     * 用户认证状态
     */
    var certMode: String? = null
    /**
     * 本地记录 获取时间
     */
    @field:ExcludeSerialized
    var _getTime: Long = 0
    /**
     * 性别
     */
    var gender: String? = null

    /**
     * Returns false unless this userId passes isNotEmpty, even when an item is compared with
     * itself.
     */
    override fun equals(obj: Any?): Boolean {
        return obj is SRecommendIconItemVO && this.userId.isNotEmpty() && obj.userId == userId
    }

    /**
     * A null userId hashes to 0; equal items share a userId, so their hashes agree.
     */
    override fun hashCode(): Int {
        return userId?.hashCode() ?: 0
    }

}
