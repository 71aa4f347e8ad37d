/*
 * Holds one picture or video entry with its URLs and pixel size, and can be serialized. `isVideo`
 * and `isPic` read `type`. Equality compares `sourceUrl` for videos and `url` for everything else.
 */
package club.brivoza.app.arrangement.model.entity

import java.io.Serializable

class WishDoodle(
        var idx: Int? = null,
        //图片组图url所在图片高
        var imageHeight: Number? = null,
        //图片组图url所在图片宽
        var imageWidth: Number? = null,
        //总迷你地址
        var miniUrl: String? = null,
        var sourceUrl: String? = null,
        //视频则为video
        var type: String? = null,
        //总地址
        var url: String? = null
) : Serializable {

    var selfTag = false
    var currentTag = false
    var _photoMd5: String? = null
    var _videoMd5: String? = null

    /**
     * Only the exact string "video" counts, so a null or differently cased `type` gives false.
     */
    val isVideo: Boolean
        get() = "video" == type

    val isPic: Boolean
        get() = "pic" == type

    /**
     * The receiver's `type` picks the field, so a video compared with a picture that has the same
     * `sourceUrl` is equal from the video's side. A non-WishDoodle argument falls back to `Any`
     * reference equality.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is WishDoodle) {
            if (isVideo)
                sourceUrl == (other as WishDoodle).sourceUrl
            else
                url == (other as WishDoodle).url
        } else super.equals(other)
    }

    override fun hashCode(): Int {
        var result = idx ?: 0
        result = 31 * result + (imageHeight?.hashCode() ?: 0)
        result = 31 * result + (imageWidth?.hashCode() ?: 0)
        result = 31 * result + (miniUrl?.hashCode() ?: 0)
        result = 31 * result + (sourceUrl?.hashCode() ?: 0)
        result = 31 * result + (type?.hashCode() ?: 0)
        result = 31 * result + (url?.hashCode() ?: 0)
        result = 31 * result + (_photoMd5?.hashCode() ?: 0)
        result = 31 * result + (_videoMd5?.hashCode() ?: 0)
        return result
    }
}
