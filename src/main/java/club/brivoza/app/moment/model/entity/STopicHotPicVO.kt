/*
 * Hot topic picture entry holding a moment id, picture or video media, a content type and a
 * decimal ARGB color string turned into a display color.
 */
package club.brivoza.app.moment.model.entity

import android.graphics.Color
import java.io.Serializable

class STopicHotPicVO : Serializable{


    //动态id
    var momentId: String? = null
        private set

    var pic: MomentPic? = null

    var video: MomentVideo? = null

    //推荐内容类型
    var type: String? = null
        private set

    //动量颜色, 十进制数值表示的ARGB
    var firedColor: String? = null
        private set

    /**
     * 用于显示的动量. 处理了颜色为空或很特殊的情况. ARGB
     */
    fun getDisplayFiredColor(): Int {

        // A missing color string returns a fixed fallback color at once.
        val firedColor = firedColor ?: return Color.parseColor("#A85856D6")

        //颜色非空. 解析
        var parsedColor: Int = Color.parseColor("#00000000")// default return

        try {
            val parserLong = java.lang.Long.parseLong(firedColor)
            // Example: "255" becomes hex ff, padded to 000000ff, a fully transparent blue; a
            // negative or over-large number gives more than eight hex digits, parseColor throws,
            // and the transparent default is kept.
            val s = java.lang.Long.toHexString(parserLong).padStart(8, '0') //16进制ARGB
            parsedColor = Color.parseColor("#" + s)
        } catch (e: Exception) {
            //解析颜色失败. 返回默认的透明色
        }

        return parsedColor

    }

}
