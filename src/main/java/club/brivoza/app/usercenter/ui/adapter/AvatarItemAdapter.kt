/*
 * Loads each icon string into the cell's image view through GlideImageLoader, with
 * R.drawable.avatar passed as the default image.
 */
package club.brivoza.app.usercenter.ui.adapter

import android.widget.ImageView
import club.brivoza.app.R
import club.brivoza.app.common.ui.adapter.BaseItemAdapter
import com.ch.base.utils.glide.GlideImageLoader
import com.chad.library.adapter.base.BaseViewHolder

class AvatarItemAdapter : BaseItemAdapter<String, BaseViewHolder>(R.layout.item_user_avatar_setting) {
    override fun convert(helper: BaseViewHolder, item: String) {
        val ctx = helper.itemView.context
        val ivAvatar: ImageView = helper.getView(R.id.iv_user_avatar)
        GlideImageLoader.loadImageWithDefault(ctx, item, R.drawable.avatar, ivAvatar)
    }
}
