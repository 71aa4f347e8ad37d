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
                // Non-zero hex digits are zero-padded to at least 6, so RGB and 8 digit values parse; anything
                // else, e.g. 0 giving "#0", throws and falls back.
                i =Color.parseColor("#" + if (firedColor == 0L) "0" else firedColor.toString(16).padStart(6, '0'))
            } catch (e: Exception) {
                i = Color.parseColor("#A8D6AC56")
            }
            return i
        }

}
