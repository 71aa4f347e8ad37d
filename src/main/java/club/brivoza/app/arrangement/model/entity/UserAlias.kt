/*
 * Serializable holder of an anonymous user's display name plus its icon, gif and video strings.
 */
package club.brivoza.app.arrangement.model.entity

import java.io.Serializable

/**
 * 匿名对象头像
 */
class UserAlias : Serializable {
    var icon: String? = null
    var iconGif: String? = null
    var iconVideo: String? = null
    var name: String? = null
}
