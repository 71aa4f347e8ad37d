/*
 * Shows the users who may see a moment, each with an avatar and a name, and routes avatar taps
 * through the adapter's item child click callback.
 */
package club.brivoza.app.moment.ui.adapter

import android.widget.ImageView
import club.brivoza.app.R
import club.brivoza.app.common.ui.adapter.BaseItemAdapter
import club.brivoza.app.moment.model.entity.UserBrief
import com.ch.base.utils.glide.GlideImageLoader
import com.chad.library.adapter.base.BaseViewHolder

class MomentLookPermissionsAdapter : BaseItemAdapter<UserBrief, BaseViewHolder>(R.layout.adapter_moment_look_permissions_item) {
    override fun convert(helper: BaseViewHolder, item: UserBrief) {
        val avatar = helper.getView<ImageView>(R.id.iv_moment_look_permission_item_avatar)
        GlideImageLoader.loadImageWithDefault(avatar.context, item.icon, R.drawable.avatar, avatar)
        helper.setText(R.id.iv_moment_look_permission_item_user_name, item.showName)
        // Registering the avatar id makes its taps reach the item child click listener together
        // with this row's position.
        helper.addOnClickListener(R.id.iv_moment_look_permission_item_avatar)
    }
}
