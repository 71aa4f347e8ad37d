/*
 * Serializable holder for an avatar's image, GIF and video URLs and certStatus.
 */
package club.brivoza.app.photo.ui

import java.io.Serializable

data class AvatarResult(
    val netIcon: String?,    // 普通 头像
    val netGIF: String?,  // GIF头像
    val netVideo: String?,  // 动态视频头像
    val certStatus: Boolean,
) : Serializable
