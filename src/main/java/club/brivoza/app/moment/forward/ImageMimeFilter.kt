/*
 * Supplies the MIME filter passed to filterMimeType by the image picker in MomentUploadDialogs; a
 * true result hides the entry.
 */
package club.brivoza.app.moment.forward

import android.text.TextUtils

import com.yanzhenjie.album.Filter

// 仅保留 image/jpeg 与 image/png；为空或其他 MIME 类型的条目被过滤掉。
internal object ImageMimeFilter : Filter<String> {
    override fun filter(attributes: String?): Boolean {
        return TextUtils.isEmpty(attributes) || (attributes != "image/jpeg" && attributes != "image/png")
    }
}
