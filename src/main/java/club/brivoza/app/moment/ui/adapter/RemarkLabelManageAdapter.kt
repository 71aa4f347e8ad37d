package club.brivoza.app.moment.ui.adapter

import android.widget.ImageView
import club.brivoza.app.R
import club.brivoza.app.common.ui.adapter.BaseItemAdapter
import club.brivoza.app.moment.model.entity.UserBrief
import club.brivoza.app.moment.utils.MomentHelper
import com.ch.base.utils.glide.GlideImageLoader
import com.chad.library.adapter.base.BaseViewHolder

/**
 * Lists users under a remark label. Each row shows an avatar, a name, alias and cert marks, and a
 * button whose text comes from the constructor and whose taps go to the item child click callback.
 */
class RemarkLabelManageAdapter(private val buttonText: String, val limit: Int) : BaseItemAdapter<UserBrief, BaseViewHolder>(R.layout.adapter_remark_label_manage_item) {


    override fun convert(helper: BaseViewHolder, item: UserBrief) {
        helper.setText(R.id.iv_remark_label_manage_item_del, buttonText)
        helper.addOnClickListener(R.id.iv_remark_label_manage_item_del)
        val avatar = helper.getView<ImageView>(R.id.iv_remark_label_manage_item_avatar)
        GlideImageLoader.loadImageWithDefault(avatar.context, item.icon, R.drawable.avatar, avatar)
        helper.setText(R.id.iv_remark_label_manage_item_user_name, item.showName)
        // The alias mark is set both ways on every bind, so a reused holder never keeps an earlier
        // row's state.
        if (item.isAlias()) {
            helper.setVisible(R.id.iv_shutup_alias, true)
        } else {
            helper.setVisible(R.id.iv_shutup_alias, false)
        }
        val cert = item.certMode
        val certImg = helper.getView<ImageView>(R.id.iv_cert)
        // MomentHelper picks the cert icon from certMode.
        MomentHelper.setCertIcon(cert, certImg)
    }
}
