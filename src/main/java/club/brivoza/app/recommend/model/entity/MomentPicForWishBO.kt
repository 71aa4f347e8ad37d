package club.brivoza.app.recommend.model.entity

import android.graphics.Color
import com.ch.base.net.result.CommonResult
import com.google.gson.annotations.SerializedName

/**
 * 心愿墙动态照片
 */
class MomentPicForWishBO : CommonResult {
    @SerializedName("miniUrl")
    val miniUrl: String = ""// 图片链接

    @SerializedName("type")
    val type: String = ""
    @SerializedName("momentId")
    val momentId: String = ""

    @SerializedName("fire")
    var fire : Boolean = false
        private set


    @SerializedName("fired")
    var fired: Boolean = false
        private set


    @SerializedName("firedColor")
    var firedColor : Long = 0
        private set

    val fireColor: Int
        get() {
            var i = 0
            try {
                // Hex digits are not zero-padded, so only 6 or 8 digit values parse; anything
                // else, e.g. 0 giving "#0", throws and falls back.
                i =Color.parseColor("#" + firedColor.toString(16))
            } catch (e: Exception) {
                i = Color.parseColor("#A8D6AC56")
            }
            return i
        }

}
